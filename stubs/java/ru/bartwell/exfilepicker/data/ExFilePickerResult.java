// Stand-in for the ExFilePicker library's result: getFromIntent reads the result intent's extras "path"
// (the folder the names are in) and "names" (the chosen items).
package ru.bartwell.exfilepicker.data;

import android.content.Intent;

import java.util.List;

public class ExFilePickerResult
{
    private final String mPath;
    private final List<String> mNames;

    private ExFilePickerResult(String path, List<String> names)
    {
        mPath = path;
        mNames = names;
    }

    public static ExFilePickerResult getFromIntent(Intent data)
    {
        // A result intent missing either extra gives null, so callers must check for null before
        // getCount.
        if (data == null || !data.hasExtra("path") || !data.hasExtra("names"))
            return null;
        return new ExFilePickerResult(data.getStringExtra("path"), data.getStringArrayListExtra("names"));
    }

    public int getCount() { return mNames.size(); }

    public String getPath() { return mPath; }

    public List<String> getNames() { return mNames; }
}
