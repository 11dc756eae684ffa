/*
 * Holds string constants for the app's custom note intent actions: edit, view, delete and move.
 */
package qoo.qiyigoo.tools;

public class ActionTool {
	public static final String ACTION_NOTE_EDIT = "qoo.note.action.EDIT";
	public static final String ACTION_NOTES_VIEW = "qoo.notes.action.VIEW";
	public static final String ACTION_NOTES_DELETE = "qoo.notes.action.DELETE";
	public static final String ACTION_NOTES_MOVE = "qoo.notes.action.MOVE";
}
