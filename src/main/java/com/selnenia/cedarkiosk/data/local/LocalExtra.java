/*
 * Shared string keys for values passed between parts of the app, declared as interface constants,
 * which Java makes implicitly public, static and final. Every key string here is distinct, so no
 * two values overwrite each other when stored in the same key-value container; new keys must stay
 * distinct too. Most keys carry a cedarkiosk. prefix. Some constant names differ from their
 * strings, as EXTRA_ISSUE maps to publication_issue and EXTRA_TASK_NUMBER to task_num, so search
 * by the string value when tracing a key.
 */
package com.selnenia.cedarkiosk.data.local;

public interface LocalExtra {
    String EXTRA_CATEGORIES_ARRAY = "cedarkiosk.categories_array";
    String EXTRA_CATEGORY = "cedarkiosk.category";
    String EXTRA_CATEGORY_ID = "cedarkiosk.category_id";
    String EXTRA_PUBLICATION = "cedarkiosk.publication";
    String EXTRA_PACKAGE = "cedarkiosk.package";
    String EXTRA_QUERY = "cedarkiosk.query";
    String EXTRA_RELOAD_FLAG = "cedarkiosk.reload_flag";
    /**
     * Unlike every other key here, these two lack the cedarkiosk. prefix and use capitalised plain
     * words as their strings.
     */
    String EXTRA_TITLE = "Title";
    String EXTRA_TEXT = "Text";
    String EXTRA_EDIT_MODE = "cedarkiosk.edit_mode";
    String EXTRA_MODE = "cedarkiosk.config_mode";
    String EXTRA_COMMAND = "cedarkiosk.command";
    String EXTRA_PACKAGE_ISSUES = "cedarkiosk.package_issues";
    String EXTRA_PACKAGE_ISSUES_TYPE = "cedarkiosk.package_issues_type";
    String EXTRA_PACKAGE_ISSUES_REMAINING = "cedarkiosk.package_issues_remaining";
    String EXTRA_PURCHASE_META_ID = "cedarkiosk.purchase_meta_id";
    String EXTRA_PACKAGE_ISSUES_TOTAL = "cedarkiosk.package_issues_total";
    String EXTRA_PACKAGE_SUBSCRIPTIONS = "cedarkiosk.package_subscriptions";
    String EXTRA_PURCHASE_ITEM_TYPE = "cedarkiosk.purchase_item_type";
    String EXTRA_PURCHASE_ITEM_ID = "cedarkiosk.purchase_item_id";
    String EXTRA_IN_PROGRESS = "cedarkiosk.in_progress";
    String EXTRA_PURCHASABLE_ITEMS = "cedarkiosk.purchasable_items";
    String EXTRA_TEMP_PUBLICATIONS = "cedarkiosk.temp_data_publications";
    String EXTRA_ISSUE_ID = "cedarkiosk.issue_id";
    String EXTRA_INSIDE_LOGIN_REQUEST = "cedarkiosk.inside_login";
    String EXTRA_INCLUDE_SUCCESSFUL = "cedarkiosk.include_successful";
    String EXTRA_DOWNLOAD_ENTRY = "cedarkiosk.download_entry";
    String EXTRA_TASK_NUMBER = "cedarkiosk.task_num";
    String EXTRA_ISSUE = "cedarkiosk.publication_issue";
    String EXTRA_PUBLICATIONS_MODE = "cedarkiosk.publications_mode";
    String EXTRA_EDIT_CANCELED = "cedarkiosk.edit_canceled";
    String EXTRA_HOME_SEARCH_QUERY = "cedarkiosk.search_query";
    String EXTRA_HOME_SEARCH_VIEW_EXPANDED = "cedarkiosk.search_view_expanded";
    String EXTRA_HOME_KIOSK_VIEW_SELECTED = "cedarkiosk.kiosk_view_selected";
}
