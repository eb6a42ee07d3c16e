/*
 * Resets a voice message when playback ends. It clears the message's playing flag, stops the
 * shared player and the animation, then sets the icon to a still frame chosen by type.
 */
package com.sobot.chat.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.MediaPlayerTools;
import com.sobot.chat.utils.ResourceUtils;

class VoicePlayCompleteListener implements MediaPlayer.OnCompletionListener {
	final ChatAdapter adapter;
	final int position;
	final AnimationDrawable animation;
	final int type;
	final ImageView imageView;

	VoicePlayCompleteListener(ChatAdapter adapter,int position, AnimationDrawable animation,int type,ImageView imageView) {
		this.adapter = adapter;
		this.position = position;
		this.animation = animation;
		this.type = type;
		this.imageView = imageView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The flag is cleared through the position captured at creation, so it changes whichever
		// message holds that index when playback ends.
		adapter.messages.get(position).setVoideIsPlaying(false);
		MediaPlayerTools.getInstance().stop();
		LogUtils.i("----语音播放完毕----");
		animation.stop();
		// Type 0 selects the send-side frame and type 1 the receive-side frame, while any other
		// value leaves the image as the stopped animation left it.
		if(type==0){
			imageView.setImageResource(ResourceUtils.getIdByName(adapter.context, "drawable", "sobot_pop_voice_send_anime_3"));
		}else if(type==1){
			imageView.setImageResource(ResourceUtils.getIdByName(adapter.context, "drawable", "sobot_pop_voice_receive_anime_3"));
		}
		
	}

}
