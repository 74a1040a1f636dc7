/*
 * Lets the user set a new password. onResume binds the two password fields and the button each
 * time the screen shows; a click runs validatePasswords and, only if it passes, starts a
 * PasswordChangeTask with AppSession.currentUser and both typed values.
 */
package galvitix.com.br.arvore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import galvitix.com.br.arvore.task.PasswordChangeTask;
import galvitix.com.br.arvore.util.AlertDialogs;
import galvitix.com.br.arvore.util.AppSession;

public class MyAccountActivity extends BaseActivity {

	// Account informations components
	private EditText newPasswordField;
	private EditText confirmPasswordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
	}

	@Override
	protected void onResume() {
		super.onResume();
		newPasswordField = (EditText) findViewById(R.id.new_password);
		newPasswordField.setTypeface(Typeface.DEFAULT);
		confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
		confirmPasswordField.setTypeface(Typeface.DEFAULT);
		Button btnChangePassword = (Button) findViewById(R.id.btn_change_password);
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (validatePasswords()) {
						// change password
						PasswordChangeTask passwordTask = new PasswordChangeTask(
								MyAccountActivity.this);
						passwordTask.setUser(AppSession.currentUser);
						passwordTask.setNewPassword(newPasswordField.getText()
								.toString());
						passwordTask.setConfirmPassword(confirmPasswordField
								.getText().toString());
						passwordTask.execute();
					}
			}
		});
	}

	/**
	 * Checks in order: new password length at least 8, confirmation equal to it, confirmation
	 * length at least 8; the first failing check shows its alert and false is returned. For
	 * "abc12345" and "abc1234" the length check passes and the match check fails.
	 */
	private boolean validatePasswords() {
		boolean valid = false;
		// Length counts every character, spaces included, since the text is not trimmed.
		if (newPasswordField.getText().toString().length() < 8) {
			AlertDialogs.show(this, "Atenção!",
					"A nova senha precisa ter pelo menos 8 caracteres.");
		} else {
			if (!(confirmPasswordField.getText().toString().equals(newPasswordField
					.getText().toString()))) {
				AlertDialogs.show(this, "Atenção!", "As senhas não coincidem.");
			} else {
				if (confirmPasswordField.getText().toString().length() < 8) {
					AlertDialogs.show(this,
							"Atenção!",
							"A confirmação de senha precisa ter pelo menos 8 caracteres.");
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

}
