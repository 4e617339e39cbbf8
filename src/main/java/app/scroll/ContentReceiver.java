/*
 * Inserts received clip content into the TextView's editable text: the first item with text
 * replaces the current selection, and each later one goes in at the cursor after a newline.
 * Content from source 2 (ContentInfoCompat.SOURCE_INPUT_METHOD) is handed back untouched, and all
 * other content is reported consumed.
 */
package app.scroll;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class ContentReceiver implements OnReceiveContentListener {
    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat data) {
        if(Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + data);
        }
        ContentInfoCompat details = data;
        // Returning the data unchanged leaves it to the caller's default handling.
        if(details.getSource() == 2) {
            return data;
        }

        ClipData clip = details.getClip();
        int flags = details.getFlags();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean inserted = false;
        for(int i = 0; i < clip.getItemCount(); ++i) {
            ClipData.Item item = clip.getItemAt(i);
            // Flag bit 1 selects plain-text coercion.
            CharSequence text = (flags & 1) == 0 ? item.coerceToStyledText(context) : item.coerceToText(context);
            // coerceToText can still return a Spanned; toString drops its spans.
            if((flags & 1) != 0 && text instanceof Spanned) {
                text = ((Spanned)text).toString();
            }
            if(text != null) {
                if(!inserted) {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // Selection ends may be reversed or -1; ordering them and clamping to 0 gives
                    // a valid range, so start 7 and end 3 replace 3..7.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                    // With the cursor at the range end, the replace leaves it after the new text,
                    // which is where later items go.
                    Selection.setSelection(editable, end);
                    editable.replace(start, end, text);
                    inserted = true;
                }else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                }
            }
        }
        // Null reports all content consumed, even when no item had text.
        return null;
    }
}
