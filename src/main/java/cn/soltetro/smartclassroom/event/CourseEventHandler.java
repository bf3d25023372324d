/*
 * Declares click callbacks for a course's PDF, PPT, video and link buttons.
 */
package cn.soltetro.smartclassroom.event;

import android.view.View;

public interface CourseEventHandler {

    void pdfButtonClick(View v);

    void pptButtonClick(View v);

    void videoButtonClick(View v);

    void linkButtonClick(View v);
}
