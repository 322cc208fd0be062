/*
 * Base for function objects of fixed arity, exposed through c(). When field b is null, toString
 * prints the first generic interface name, shortened as shown below.
 */
package b1;

import i1.h_2;
import i1.p_2;

public abstract class f_2 extends b_2 implements i1.f_2 {

    public final int e;

    public f_2(int arity, z0.d_2 continuation) {
        super(continuation);
        this.e = arity;
    }

    @Override
    public final int c() {
        return this.e;
    }

    @Override
    public final String toString() {
        if (b != null) {
            return super.toString();
        }
        p_2.a.getClass();
        String obj = getClass().getGenericInterfaces()[0].toString();
        if (obj.startsWith("kotlin.jvm.functions.")) {
            // "kotlin.jvm.functions." is 21 characters, so "kotlin.jvm.functions.Function1<...>"
            // becomes "Function1<...>".
            obj = obj.substring(21);
        }
        h_2.d(obj, "renderLambdaToString(...)");
        return obj;
    }
}
