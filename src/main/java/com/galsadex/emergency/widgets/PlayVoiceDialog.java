/*
 * A title-less dialog shown while a recording plays, which cannot be closed by touching outside
 * it. The stop button only dismisses it, and the dismiss listener is the one place that stops the
 * given player, so closing the dialog in any way ends playback.
 */
package com.galsadex.emergency.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.galsadex.emergency.R;
import com.galsadex.emergency.playervoice.UPlayer;

/**
 * 播放录音时显示的对话框，点"停止"或关闭对话框即停止播放
 */
public class PlayVoiceDialog extends Dialog {

    public PlayVoiceDialog(Context context, final UPlayer player) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_play_voice_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.play_voice_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                player.stopPlay();
            }
        });
    }
}
