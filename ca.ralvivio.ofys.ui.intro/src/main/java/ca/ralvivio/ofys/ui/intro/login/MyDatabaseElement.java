/*
 * Plain mutable holder for an active flag, a description and a client string.
 */
package ca.ralvivio.ofys.ui.intro.login;

public class MyDatabaseElement {
    public boolean isActive;
    public String description;
    public String client;
}
