/*
 * Holds integer codes for how often a publication appears, and maps each code to a display label.
 */
package com.selnenia.cedarkiosk.data.entities;

public class IssueType {
    @SuppressWarnings("WeakerAccess")
    public static final int DAILY = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int WEEKLY = 2;
    @SuppressWarnings("WeakerAccess")
    public static final int MONTHLY = 3;
    @SuppressWarnings("WeakerAccess")
    public static final int QUARTERLY = 4;
    @SuppressWarnings("WeakerAccess")
    public static final int BI_MONTHLY = 5;
    @SuppressWarnings("WeakerAccess")
    public static final int BI_ANNUALLY = 6;
    @SuppressWarnings("WeakerAccess")
    public static final int ANNUALLY = 7;

    /**
     * Falling out of the switch without a match reaches the final return. So any code outside 1 to
     * 7, such as 0 or 8, returns null, and callers must handle that.
     */
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public static final String getDescription(int issueType) {
        switch (issueType) {
            case BI_ANNUALLY:
                return "Bi-Annually Publication";
            case BI_MONTHLY:
                return "Bi-Monthly Publication";
            case ANNUALLY:
                return "Annually Publication";
            case DAILY:
                return "Daily Publication";
            case MONTHLY:
                return "Monthly Publication";
            case WEEKLY:
                return "Weekly Publication";
            case QUARTERLY:
                return "Quarterly Publication";
        }
        return null;
    }
}
