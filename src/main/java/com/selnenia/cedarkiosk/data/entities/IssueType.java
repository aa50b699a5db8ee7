package com.selnenia.cedarkiosk.data.entities;

/**
 * Integer codes for how often a publication appears, compared with the issueType values parsed
 * from JSON.
 */
public class IssueType {
    @SuppressWarnings("WeakerAccess")
    public static final int DAILY = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int WEEKLY = 2;
    @SuppressWarnings("WeakerAccess")
    public static final int MONTHLY = 3;
    @SuppressWarnings("WeakerAccess")
    public static final int QUARTELY = 4;
    @SuppressWarnings("WeakerAccess")
    public static final int BI_MONTHLY = 5;
    @SuppressWarnings("WeakerAccess")
    public static final int BI_ANNUALY = 6;
    @SuppressWarnings("WeakerAccess")
    public static final int ANNUALY = 7;

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public static final String getDescription(int issueType) {
        switch (issueType) {
            case BI_ANNUALY:
                return "Bi-Annually Publication";
            case BI_MONTHLY:
                return "Bi-Monthly Publication";
            case ANNUALY:
                return "Annually Publication";
            case DAILY:
                return "Daily Publication";
            case MONTHLY:
                return "Monthly Publication";
            case WEEKLY:
                return "Weekly Publication";
            case QUARTELY:
                return "Quarterly Publication";
        }
        return null;
    }
}
