/*
 * Shows the chat screen by inflating its layout, adding nothing beyond BaseActivity.
 */
package galvitix.com.br.arvore;

import android.os.Bundle;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

    }

}
