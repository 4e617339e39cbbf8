/*
 * LinksDialog calls this with the non-empty links from its field.
 */
package callbacks;

import java.util.List;

/** Takes the links that the user entered in the links dialog. */
public interface ResultCallback {
    void onLinksEntered(List<String> links);
}
