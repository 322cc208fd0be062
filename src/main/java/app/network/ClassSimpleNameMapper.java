/*
 * One-argument function, shared as a single instance, that maps a ConstraintController to the
 * simple name of its runtime class.
 */
package app.network;

import androidx.work.impl.constraints.controllers.ConstraintController;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClassSimpleNameMapper extends Lambda implements Function1 {
    public static final ClassSimpleNameMapper INSTANCE = new ClassSimpleNameMapper(1);

    @Override
    public final Object invoke(Object obj) {
        ConstraintController constraintController = (ConstraintController) obj;
        Intrinsics.checkNotNullParameter(constraintController, "it");
        return constraintController.getClass().getSimpleName();
    }

    public ClassSimpleNameMapper(int arity) {
        // The value passed to the base is the function's arity; INSTANCE uses 1.
        super(arity);
    }
}
