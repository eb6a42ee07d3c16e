/*
 * Long-press handler for one message row that offers a copy popup of the answer text, but only
 * when the answer has no rich picture URL.
 */
package com.sobot.chat.adapter;

import android.text.TextUtils;
import android.view.View;

import com.sobot.chat.api.model.ZhiChiMessageBase;

/**
 * 
 * @ClassName: MsgLongClickListener
 * 消息长按
 */
class MsgLongClickListener implements View.OnLongClickListener{
	final ChatAdapter adapter;
	final int position;

	MsgLongClickListener(ChatAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		ZhiChiMessageBase msg = adapter.messages.get(position);
		//没有富文本图片时才处理
		if(TextUtils.isEmpty(msg.getAnswer().getRichpricurl())){
			// The position is read when the row is pressed, so the message then at that index in
			// adapter.messages is the one offered for copying.
			ChatAdapter.showCopyPopup(adapter, v, msg.getAnswer().getMsg(), 30,0);						
		}		  
	    // false leaves the long press unconsumed.
	    return false;
	}
}
