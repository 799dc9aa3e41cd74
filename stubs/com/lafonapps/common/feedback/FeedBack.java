// Stand-in for the lafonapps Common library, which is not served here: the suggestion dialog. In
// place of the cloud store, suggestions are appended, one a line, to the "suggestions" entry of
// the app's SharedPreferences "feedback".
package com.lafonapps.common.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

public class FeedBack {

    public static void showSuggestionDialog(final Activity activity) {
        final EditText editText = new EditText(activity);
        editText.setHint("请输入您的建议");
        new AlertDialog.Builder(activity)
                .setTitle("用户建议")
                .setView(editText)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String suggestion = editText.getText().toString().trim();
                        if (suggestion.isEmpty()) {
                            Toast.makeText(activity, "建议内容不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SharedPreferences sp = activity.getSharedPreferences("feedback", Context.MODE_PRIVATE);
                        sp.edit().putString("suggestions", sp.getString("suggestions", "") + suggestion + "\n").apply();
                        Toast.makeText(activity, "感谢您的建议！", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
