/*
 * Continuation that carries LoginWorker.performLogin's suspended state between suspension points:
 * accounts, network, a finished flag, the last resumed result and the label that records where to
 * continue.
 */
package app.ui;

import android.net.Network;

import com.solvizo.autologin.LoginWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginWorkerContinuation extends ContinuationImpl {
    public Credentials accounts;

    public Network network;

    public boolean finished;

    public Object result;

    public int label;

    public final LoginWorker worker;

    public LoginWorkerContinuation(LoginWorker worker, ContinuationImpl completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label without touching its low bits, stores the resumed value, and
        // passes this same object back into performLogin.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
