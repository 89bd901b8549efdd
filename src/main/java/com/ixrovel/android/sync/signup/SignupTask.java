package com.ixrovel.android.sync.signup;

import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.android.utils.http.HttpHelper;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.UrlBuilder;
import com.ixrovel.util.UrlParams;

import io.reactivex.Observable;

import java.util.HashMap;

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
        SyncUrls syncUrls = new SyncUrls(Book2.getDefault());
        UrlBuilder builder = new UrlBuilder(SyncUrls.BASE_URL).path("sync/user/clientSignup")
                .param("email", email).param("login", login).param("password", password);
        UrlParams.addAll(builder, syncUrls.commonParams);
        String body = HttpHelper.request(SyncUrls.build(builder), new HashMap<String, String>());
        return Observable.just(new CloudApiResponse(body, listener));
    }
}
