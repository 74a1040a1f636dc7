/*
 * Handles sign-in with email and password. The enter button shows a loading dialog, checks that
 * both fields are not blank and passes them to an AuthService. onLoginResponse handles a success
 * by storing the token and the password-changed flag and opening either the account screen or the
 * main screen; showInvalidLogin closes the dialog and shows a toast. Activity results are
 * forwarded to a Facebook CallbackManager, and Back closes both this screen and the splash screen.
 */
package galvitix.com.br.arvore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import galvitix.com.br.arvore.model.AuthResponse;
import galvitix.com.br.arvore.service.AuthService;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import com.facebook.CallbackManager;

public class LoginActivity extends BaseActivity {

    /**
     * Created in onCreate, before any result can reach onActivityResult, which forwards every
     * result to it.
     */
    CallbackManager callbackManager;
    private LoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        callbackManager = CallbackManager.Factory.create();
        TextView registerView = (TextView) findViewById(R.id.register);
		registerView.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Regular.ttf"));
		// The register link only shows an information dialog; it starts no registration.
		registerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("Importante!");
				builder.setMessage(getResources().getString(R.string.register_message));
				builder.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});
        final TextView emailField = (TextView) findViewById(R.id.email);
        emailField.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));
        final TextView passwordField = (TextView) findViewById(R.id.password);
        passwordField.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));
        Button enterButton = (Button) findViewById(R.id.enter);
        enterButton.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Regular.ttf"));
        loadingDialog = new LoadingDialog(this);
		enterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown before validation, so the invalid branch must dismiss it
				// itself.
				loadingDialog.show("Fazendo Login... aguarde");
				boolean isvalid = true;
				if (emailField.getText().toString().trim().equals("")) {
					emailField
							.setError(getResources().getString(R.string.email_required));
					isvalid = false;
				}

				if (passwordField.getText().toString().trim().equals("")) {
					passwordField
							.setError(getResources().getString(R.string.password_required));
					isvalid = false;
				}
				// Both checks always run, so both fields can show an error at once.
				if (isvalid) {
					AuthService authService = new AuthService(LoginActivity.this);
					authService.login(emailField.getText().toString(), passwordField.getText().toString());
				} else {
					loadingDialog.dismiss();
				}
			}
		});
    }
    
    public void onLoginResponse(AuthResponse response) {
    	SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
    	preferences.putBoolean("user_changed_password", response.isPasswordChanged());
    	// The token goes under the R.string.token key, the same key the logout dialogs of the
    	// other screens set to null.
    	preferences.putString(getString(R.string.token), response.getToken());
        preferences.apply();
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this, findViewById(R.id.logo), getResources().getString(R.string.logo));
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        loadingDialog.dismiss();
        // A user whose password was not changed goes to MyAccountActivity with no transition;
        // otherwise MainActivity opens, with the logo as a shared element on Lollipop and later.
        if(!response.isPasswordChanged()){
        	startActivity(new Intent(LoginActivity.this, MyAccountActivity.class));
        }else{
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		startActivity(intent, options.toBundle());
        	}else{
        		startActivity(intent);        
        	}
    	 }
        // Finishing removes the login screen from the back stack in both branches.
        finish();
	}

	public void showInvalidLogin() {
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "Login inválido! Tente novamente!", Toast.LENGTH_LONG).show();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Finishes the activity held in SplashActivity.currentActivity as well as this one, and
	    // returns true so the default Back handling does not run.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	SplashActivity.currentActivity.finish();
	    	this.finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
