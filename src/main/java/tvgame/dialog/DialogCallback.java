/*
 * Empty interface used as the type of ConfirmDialog's callback field.
 */
package tvgame.dialog;

public abstract interface DialogCallback {
}
