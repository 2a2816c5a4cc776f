// Stand-in for the ExFilePicker library's folder picker (a() setCanChooseOnlyOneItem, d()
// setQuitButtonEnabled, b() setChoiceType, c() setStartDirectory, e() start). Its screen is not rebuilt:
// e() starts the intent ru.bartwell.exfilepicker.PICK with these settings as extras, and the result intent
// carries the chosen folder (see ExFilePickerResult).
package h.a.a;

import android.app.Activity;
import android.content.Intent;

public class a_2
{
    public enum a_3
    {
        ALL,
        FILES,
        DIRECTORIES
    }

    private final Intent mIntent = new Intent("ru.bartwell.exfilepicker.PICK");

    public void a(boolean onlyOneItem)
    {
        mIntent.putExtra("onlyOneItem", onlyOneItem);
    }

    public void d(boolean quitButtonEnabled)
    {
        mIntent.putExtra("quitButtonEnabled", quitButtonEnabled);
    }

    public void b(a_3 choiceType)
    {
        mIntent.putExtra("choiceType", choiceType.name());
    }

    public void c(String startDirectory)
    {
        mIntent.putExtra("startDirectory", startDirectory);
    }

    public void e(Activity activity, int requestCode)
    {
        activity.startActivityForResult(mIntent, requestCode);
    }
}
