/*
 * Full-screen tutorial video screen that records in shared preferences that the video was seen as
 * soon as it opens. Skipping pauses the video and then opens the walkthrough. The video finishing
 * opens the walkthrough too. Both paths clear the task, so Back cannot return here.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

public class HPH_Video_Tutorial extends HPH_FragmentActivity  {
    private VideoView videoView;
    private LinearLayout ll_skip;

    @Override
    protected void onCreate(Bundle paramBundle) {
        activity = this;

        // Feature 1 and flag 1024 are the platform's no-title feature and fullscreen flag. The
        // feature must be requested before content is set.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(paramBundle);

        setContentView(R.layout.hph_learnabouttheappview);
        videoView =findViewById(R.id.videoView);
        SharedPreferences localSharedPreferences = HPH_Appconfig.getSp(this);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        // Written at creation rather than on completion, so the flag is set even if the user skips
        // at once; commit writes synchronously.
        localEditor.putBoolean(HPH_Appconfig.video_key, true);
        localEditor.commit();

        ll_skip = findViewById(R.id.ll_skip);
        ll_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                // NEW_TASK with CLEAR_TASK drops this screen and everything below it from the back
                // stack.
                startActivity(new Intent(HPH_Video_Tutorial.this, HPH_WalkThrough.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        ll_skip.setVisibility(View.VISIBLE);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startActivity(new Intent(HPH_Video_Tutorial.this, HPH_WalkThrough.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });

    }
}
