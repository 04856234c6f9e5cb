/*
 * Holds the analytics label texts, some as constants and some as static getters that each return a
 * fixed literal, so every call gives the same string. A few names look alike yet give different
 * texts. The field label is "files_pc_exit_dialog" while label() returns "rename_file", and
 * labelName is "delete_files" while getLabelName() returns "apk_dialog", so callers must go by the
 * value.
 */
package code.utils.consts;

/**
 * Analytics labels: fixed texts put under "label" / "screenName" in the bundles passed to
 * Tools.trackEvent, one per dialog or screen that reports itself.
 */
public final class Label {

    public static final String moveFiles = "move_files";
    public static final String copyFrom = "copy_from";
    public static final String fileDetails = "file_details";
    public static final String storageAccess = "storage_access_dialog";
    public static final String labelName = "delete_files";
    /**
     * The dialog shown when leaving the files-to-PC screen while the server runs.
     */
    public static final String label = "files_pc_exit_dialog";

    /**
     * The constructor is private, so the class is used only through its static members.
     */
    private Label() {
    }

    /**
     * Each getter returns a string literal. Java interns literals, so repeated calls return the
     * same String instance.
     */
    public static String storagePermission() {
        return "storage_permission_dialog";
    }

    public static String label() {
        return "rename_file";
    }

    public static String getLabel() {
        return "copy_files";
    }

    public static String getLabelName() {
        return "apk_dialog";
    }

    public static String getGaTextLabel() {
        return "offer_clear_cache_dialog";
    }

    public static String getScreenName() {
        return "text_edit_dialog";
    }

    public static String getPermissionDialog() {
        return "permission_dialog";
    }

    public static String getName() {
        return "rating_dialog";
    }

    public static String getDefault() {
        return "default";
    }

    public static String getGaText() {
        return "storage_permission_rationale_dialog";
    }

    public static String conflictFile() {
        return "conflict_file_dialog";
    }

    public static String usageAccessDialog() {
        return "usage_access_dialog";
    }

    public static String grantSdCardPermission() {
        return "grant_sd_card_permission_dialog ";
    }

    public static String getSdCardPermissionDialogTag() {
        return "sd_card_permission_dialog";
    }

    public static String getScreenPrefix() {
        return "dialog_";
    }
}
