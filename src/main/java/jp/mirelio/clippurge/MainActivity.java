/*
 * Launcher entry with no screen: it overwrites the clipboard with an empty plain-text clip, starts
 * myService, then finishes at once.
 */
package jp.mirelio.clippurge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // クリップボードを空のテキストで置き換える
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Empty label and text; the clip still holds one item, and that item's text is empty.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));
        // 常駐通知とウェイクロックのためにサービスを起動
        startService(new Intent(getApplicationContext(), myService.class));
        // 画面は持たない
        finish();
    }
}
