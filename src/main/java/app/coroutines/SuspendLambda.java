/*
 * Base for function objects of fixed arity, exposed through getArity(). When there is no completion,
 * toString prints the first generic interface name, shortened as shown below.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

public abstract class SuspendLambda extends ContinuationImpl implements FunctionBase {

    public final int arity;

    public SuspendLambda(int arity, Continuation continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        if (getCompletion() != null) {
            return super.toString();
        }
        String name = getClass().getGenericInterfaces()[0].toString();
        if (name.startsWith("kotlin.jvm.functions.")) {
            // "kotlin.jvm.functions." is 21 characters, so "kotlin.jvm.functions.Function1<...>"
            // becomes "Function1<...>".
            name = name.substring(21);
        }
        Intrinsics.checkNotNullExpressionValue(name, "renderLambdaToString(...)");
        return name;
    }
}
