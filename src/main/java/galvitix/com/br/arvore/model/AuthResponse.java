/*
 * Login answer; AuthService treats a missing token as a failed login.
 */
package galvitix.com.br.arvore.model;

public class AuthResponse {
    private String token;
    private boolean passwordChanged;

    public String getToken() { return token; }
    public boolean isPasswordChanged() { return passwordChanged; }
}
