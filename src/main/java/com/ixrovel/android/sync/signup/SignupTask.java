/*
 * Performs account signup as an observable action: request() calls the cloud service's signup with
 * the stored login, email and password, then emits one CloudApiResponse built from the returned
 * body and the StringResolver.
 */
package com.ixrovel.android.sync.signup;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.util.StringResolver;

import io.reactivex.Observable;


public class SignupTask extends ObservableAction<CloudApiResponse>
{
    private final String login;
    private final String email;
    private final String password;
    private final StringResolver listener;

    public SignupTask(StringResolver listener, String login, String email, String password) {
        this.listener = listener;
        this.login = login;
        this.email = email;
        this.password = password;
    }

    @Override
    protected final Observable<CloudApiResponse> request() {
        // The network call runs as soon as request() is invoked, not on subscription, because
        // Observable.just receives an already computed value.
        String body = BookariApplication.getInstance().getCloudService().signup(login, email, password);
        return Observable.just(new CloudApiResponse(body, listener));
    }
}
