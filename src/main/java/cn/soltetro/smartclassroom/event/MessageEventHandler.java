/*
 * Declares callbacks for message avatar long-press, delete, thumb-up and picture taps.
 */
package cn.soltetro.smartclassroom.event;

import android.view.View;

public interface MessageEventHandler {

    void avatarLongPress(View v);

    void deleteButtonClick(View v);

    void thumbUpButtonClick(View v);

    void pictureClick(View v);
}
