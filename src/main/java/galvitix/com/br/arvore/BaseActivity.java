package galvitix.com.br.arvore;

import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of every screen.
 */
public class BaseActivity extends AppCompatActivity {
}
