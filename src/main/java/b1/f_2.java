/*
 * Base for function objects of fixed arity, exposed through getArity(). When there is no completion,
 * toString prints the first generic interface name, shortened as shown below.
 */
package b1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

public abstract class f_2 extends ContinuationImpl implements FunctionBase {

    public final int e;

    public f_2(int arity, Continuation continuation) {
        super(continuation);
        this.e = arity;
    }

    @Override
    public final int getArity() {
        return this.e;
    }

    @Override
    public final String toString() {
        if (getCompletion() != null) {
            return super.toString();
        }
        String obj = getClass().getGenericInterfaces()[0].toString();
        if (obj.startsWith("kotlin.jvm.functions.")) {
            // "kotlin.jvm.functions." is 21 characters, so "kotlin.jvm.functions.Function1<...>"
            // becomes "Function1<...>".
            obj = obj.substring(21);
        }
        Intrinsics.checkNotNullExpressionValue(obj, "renderLambdaToString(...)");
        return obj;
    }
}
