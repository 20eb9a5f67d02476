/*
 * Pre-fills the last saved login and, on the button, sends a Basic-auth login request. A 200 reply
 * stores the login and token, clears the on-login flag and opens the task list. Any other reply,
 * or a network failure, shows an error and keeps this screen. Back closes the app's task instead
 * of returning.
 */
package gw.raskleyka;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import gw.raskleyka.helpers.ActivityLauncher;
import gw.raskleyka.pojo.User;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with the worker's login and password; the Basic credentials become the token of every
 * later request.
 */
public class LoginActivity extends AppCompatWithToolbarActivity {

    private EditText etLogin;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etLogin = (EditText) findViewById(R.id.etLogin);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Only the login is filled in; the password field starts empty.
        etLogin.setText(_serviceHolder.getSpHelper().GetLogin());

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });

        // Until a login succeeds the launcher opens this screen again.
        _serviceHolder.getSpHelper().SaveOnLogin(true);

        InstantiateActionBar(getString(R.string.title_login));
    }

    private void Login() {
        final String login = etLogin.getText().toString();
        // Credentials.basic gives "Basic " plus the Base64 of login:password, and this same string
        // is saved as the token for later requests.
        final String token = Credentials.basic(login, etPassword.getText().toString());

        _serviceHolder.getNewApiService(token).basicLogin().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only 200 counts as success; a 401 for a wrong password ends in the error dialog
                // with the code appended.
                if (response.code() == 200) {
                    _serviceHolder.getSpHelper().SaveLogin(login);
                    _serviceHolder.getSpHelper().SaveToken(token);
                    _serviceHolder.getSpHelper().SaveOnLogin(false);
                    ActivityLauncher.RunTasksActivity(LoginActivity.this);
                    // Finishing removes the login screen, so Back from the task list does not
                    // return to it.
                    finish();
                } else {
                    DialogHelper.ShowErrorWithCode(LoginActivity.this, R.string.msg_error_request_failed, response.code());
                    Log.d("GW", "Login failed " + response.code());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                DialogHelper.ShowError(LoginActivity.this, R.string.msg_error_request_failed);
                Log.e("GW", "Failure on login");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens ExitActivity, which removes the task, rather than going back to the launcher
        // screen.
        ActivityLauncher.RunExitActivity(this);
    }
}
