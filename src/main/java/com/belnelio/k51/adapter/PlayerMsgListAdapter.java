/*
 * Keeps a capped list of chat entries and turns each one into a styled line of text for a list
 * row. Callers add entries with addObject or addAllObject, and the list view pulls rows through
 * getCount and getView, all working on mChatInfos. For ordinary chat (flag 1), getView puts a
 * whisper label and badge images in front of the sender and receiver names. It also swaps HTML
 * links for TextViewURLSpan objects wired to the shared listener, colours the message body by
 * sender rank and turns bracketed emoticon tags into images. Other flags show grey system text,
 * optionally with a level icon or a car picture.
 */
package com.belnelio.k51.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belnelio.k51.R;
import com.belnelio.k51.ui.live.ChatUserInfo;
import com.belnelio.k51.ui.live.ChatUserInfoDetail;
import com.belnelio.k51.ui.live.OtherUserInfoDetail;
import com.belnelio.k51.util.Util;
import com.belnelio.k51.view.GifTextView;
import com.belnelio.k51.view.TextViewURLSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 直播间广播，公共聊天内容适配器
 */
public class PlayerMsgListAdapter extends SimpleAdapter
{
	public Context context;
	/**
	 * Entries in display order, oldest first; addObject trims from index 0 to keep the list within
	 * SIZE.
	 */
	public ArrayList<ChatUserInfo> mChatInfos = new ArrayList<ChatUserInfo>();
	public final static int SIZE = 200; // ListView包含的对象的最大数量
	/**
	 * Built once and shared by all instances; used when loading car pictures for flag-3 rows.
	 */
	private static DisplayImageOptions carOptions = Util.getDisplayImageOptions(R.drawable.car_default);
	/**
	 * Handed to every TextViewURLSpan created in getView, so link taps in any row reach the same
	 * handler.
	 */
	private TextViewURLSpan.OnClick listener = null;
	
	public PlayerMsgListAdapter(Context context, TextViewURLSpan.OnClick listener)
	{
		// Null data and layout are passed because getCount and getView are overridden to work from
		// mChatInfos.
		super(context, null, 0, null, null);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Appends, then drops the oldest entry once the list passes SIZE, so after the 201st add the
	 * size is back to 200. This method does not call notifyDataSetChanged.
	 */
	public void addObject(ChatUserInfo obj) 
	{
		mChatInfos.add(obj);
		if (mChatInfos.size() > SIZE) 
		{
			mChatInfos.remove(0);
		}
	}

	/**
	 * Inserts a batch without the SIZE cap, so the list can grow past 200; a later addObject
	 * removes only one entry per call. index must lie between 0 and the current size, or ArrayList
	 * throws.
	 */
	public void addAllObject(int index, Collection<ChatUserInfo> list) 
	{
		mChatInfos.addAll(index, list);
	}

	public void clear()
	{
		mChatInfos.clear();
	}

	@Override
	public int getCount()
	{
		return mChatInfos.size();
	}

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder 
	{
		private GifTextView title;
		private ImageView car_img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.player_other_msg_list_item, null);
			holder.title =  (GifTextView) convertView.findViewById(R.id.content);
			holder.car_img = (ImageView)convertView.findViewById(R.id.car_img);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// For a position beyond the list, the recycled row is returned with its old content.
		if (position < mChatInfos.size()) 
		{
			// Reset first because a recycled row may still show a car picture from an earlier
			// flag-3 entry.
			holder.car_img.setVisibility(View.GONE);
			if ( mChatInfos.get(position).getMsgFlag() == 1)
			{
				// fromIndex counts characters put in front of the sender name (badges and whisper
				// label), and toIndex counts badges put in front of the receiver name; both are
				// used to find where the receiver name and the message body start.
				int fromIndex = 0, toIndex = 0;
				ChatUserInfoDetail infoFrom = mChatInfos.get(position).getUserinfofrom();
				ChatUserInfoDetail infoTo = mChatInfos.get(position).getUserinfoto();
				String StrMsg;
				// The header is sender plus talk text for public chat, or sender, to text,
				// receiver and talk text when a receiver exists; names may hold HTML, so the
				// header goes through Html.fromHtml.
				if( infoTo == null)
				{
					StrMsg = mChatInfos.get(position).getNameFrom() + context.getResources().getString(R.string.talk);
				}
				else 
				{
					StrMsg = mChatInfos.get(position).getNameFrom() + context.getResources().getString(R.string.to) 
						+ mChatInfos.get(position).getNameTo() + context.getResources().getString(R.string.talk);
				}
				//将文本中的网址转换为超链接
				holder.title.setText(Html.fromHtml(StrMsg));
				// Without this movement method, link spans in the row would not react to taps.
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = holder.title.getText();
				int end = text.toString().length();
				Spannable spannable = (Spannable)holder.title.getText();
				URLSpan[] urlspan = spannable.getSpans(0, end, URLSpan.class);
				// A copy of the rendered header; clearSpans drops every span Html.fromHtml
				// produced, and the loop puts back only the links, each as a TextViewURLSpan over
				// the same range.
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
				stylesBuilder.clearSpans();
				for(URLSpan url : urlspan)
				{
					TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(), context);
					myURLSpan.setListener(this.listener);
					stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Each badge is a "." inserted at index 0 and covered by an ImageSpan, so later
				// badges land in front of earlier ones; the final order is whisper label, vip,
				// emcee or level, wallet, secret, then the sender name.
				if(infoFrom.isSecretPerson())//隐身
				{
					stylesBuilder.replace(0, 0, ".");
					ImageSpan	secretSpan = GetImageSpan("secret_person", 0);
					stylesBuilder.setSpan(secretSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex++;
				}
				// Only wallet levels 1 to 5 get a badge, the same range GetImageSpan accepts.
				if(infoFrom.getHasMoney() > 0&& infoFrom.getHasMoney() < 6) //钱包
				{
					stylesBuilder.replace(0, 0, ".");
					ImageSpan	moneyImgSpan = GetImageSpan("wallet_", infoFrom.getHasMoney());
					stylesBuilder.setSpan(moneyImgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex++;
				}
				// Emcees get the poster badge instead of a level badge; other users get a level
				// badge only above level 19.
				if(infoFrom.isbEmcee())//主播称号
				{
					stylesBuilder.replace(0, 0, ".");
					ImageSpan	emceeHeadSpan = GetImageSpan("emcee_head", infoFrom.getLevel());
					stylesBuilder.setSpan(emceeHeadSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex++;
				}
				else if (infoFrom.getLevel() > 19) //等级
				{
					stylesBuilder.replace(0, 0, ".");
					ImageSpan	userLevelSpan = GetImageSpan("user_grade_", infoFrom.getLevel());
					stylesBuilder.setSpan(userLevelSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex++;
				}
				
				// VIP values 1 to 11, except 5, get a badge; GetImageSpan maps them to common,
				// high or noble images.
				if(infoFrom.getVip() > 0 && infoFrom.getVip() < 12 && infoFrom.getVip() != 5)//贵族
				{
					stylesBuilder.replace(0, 0, ".");
					ImageSpan	vipSpan = GetImageSpan("vip", infoFrom.getVip());
					stylesBuilder.setSpan(vipSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex++;
				}
				// Any non-zero chat kind is shown as a whisper; the label is coloured, and its
				// full length is added to fromIndex.
				if( mChatInfos.get(position).getChatKind() != 0)
				{
					String strWhisper = context.getResources().getString(R.string.chat_msg_whisper);
					stylesBuilder.replace(0, 0, strWhisper);
					stylesBuilder.setSpan(new ForegroundColorSpan(0xFF2399FE), 0, strWhisper.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fromIndex += strWhisper.length();
				}
				if( infoTo != null) //有接收者
				{
					// Receiver badges go just before the receiver name, which starts after the
					// sender prefix, the rendered sender name and the to text; two sender badges,
					// a 3-character name and a 2-character to text give 2 + 3 + 2 = 7. Every
					// receiver badge is inserted at that same index, so later ones precede earlier
					// ones.
					int imgAddBegin = fromIndex + Html.fromHtml(mChatInfos.get(position).getNameFrom()).length() + context.getResources().getString(R.string.to).length();
					if(infoTo.isSecretPerson())//隐身
					{
						stylesBuilder.insert(imgAddBegin, ".");
						ImageSpan	secretSpan = GetImageSpan("secret_person", 0);
						stylesBuilder.setSpan(secretSpan, imgAddBegin, imgAddBegin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toIndex++;
					}
					if(infoTo.getHasMoney() > 0&& infoTo.getHasMoney() < 6) //钱包
					{
						stylesBuilder.insert(imgAddBegin, ".");
						ImageSpan	moneyImgSpan = GetImageSpan("wallet_", infoTo.getHasMoney());
						stylesBuilder.setSpan(moneyImgSpan, imgAddBegin, imgAddBegin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toIndex++;
					}
					if(infoTo.isbEmcee())//主播称号
					{
						stylesBuilder.insert(imgAddBegin, ".");
						ImageSpan	emceeHeadSpan = GetImageSpan("emcee_head", infoTo.getLevel());
						stylesBuilder.setSpan(emceeHeadSpan, imgAddBegin, imgAddBegin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toIndex++;
					}
					else if (infoTo.getLevel() > 19) //等级
					{
						stylesBuilder.insert(imgAddBegin, ".");
						ImageSpan	userLevelSpan = GetImageSpan("user_grade_", infoTo.getLevel());
						stylesBuilder.setSpan(userLevelSpan, imgAddBegin, imgAddBegin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toIndex++;
					}
					
					if(infoTo.getVip() > 0 && infoTo.getVip() < 12 && infoTo.getVip() != 5)//贵族
					{
						stylesBuilder.insert(imgAddBegin, ".");
						ImageSpan	vipSpan = GetImageSpan("vip", infoTo.getVip());
						stylesBuilder.setSpan(vipSpan, imgAddBegin, imgAddBegin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toIndex++;
					}
				}
				
				// The body starts after every inserted badge and label plus the rendered header;
				// fromIndex 2, toIndex 1 and a 10-character header put it at 13.
				int textColorbegin = fromIndex + toIndex + Html.fromHtml(StrMsg).length();//color
				// The message is appended without HTML parsing, so its bracketed tags remain for
				// the emoticon pass.
				stylesBuilder.append(mChatInfos.get(position).getMsg());
				//设置字的颜色
				if( infoFrom.isbEmcee()){
					stylesBuilder.setSpan(new ForegroundColorSpan(0xFFFE4801), textColorbegin, stylesBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					stylesBuilder.setSpan(new StyleSpan(Typeface.BOLD), textColorbegin, stylesBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if (!infoFrom.isbEmcee() && infoFrom.getVip() > 0 ){
					stylesBuilder.setSpan(new ForegroundColorSpan(0xFF0156B6), textColorbegin, stylesBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					stylesBuilder.setSpan(new StyleSpan(Typeface.BOLD), textColorbegin, stylesBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					stylesBuilder.setSpan(new ForegroundColorSpan(0xFF333333), textColorbegin, stylesBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				//将表情标签转换为图片
				stylesBuilder = getSpannableStringBuilder(stylesBuilder, 0.7);
				stylesBuilder = getGifSpan(holder.title, stylesBuilder, 1.0);
				holder.title.setText(stylesBuilder);
			}
			else if (mChatInfos.get(position).getMsgFlag() == 2)
			{
				// Flag 2: grey detail text followed by a "." that carries the level-up icon named
				// by the entry.
				OtherUserInfoDetail info = mChatInfos.get(position).getOtherInfo();
				SpannableStringBuilder spanMsgBuilder= new SpannableStringBuilder(info.getMsgDetail());
				spanMsgBuilder.setSpan(new ForegroundColorSpan(0xFF8A8989), 0, spanMsgBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanMsgBuilder.append(".");
				ImageSpan	levelSpan = GetImageSpan(info.getLevelUpGradeStr(), info.getLevelUpLevel());
				spanMsgBuilder.setSpan(levelSpan, spanMsgBuilder.length() - 1, spanMsgBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(spanMsgBuilder);
			}
			else if (mChatInfos.get(position).getMsgFlag() == 3 )
			{
				// Flag 3: grey detail text, plus a car picture loaded through ImageLoader when a
				// car URL is given.
				OtherUserInfoDetail info = mChatInfos.get(position).getOtherInfo();
				SpannableStringBuilder spanMsgBuilder= new SpannableStringBuilder(info.getMsgDetail());
				spanMsgBuilder.setSpan(new ForegroundColorSpan(0xFF8A8989), 0, spanMsgBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(spanMsgBuilder);
								
				if(!mChatInfos.get(position).getOtherInfo().getCarUrl().equals(""))
				{
					holder.car_img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mChatInfos.get(position).getOtherInfo().getCarUrl(),
							holder.car_img, carOptions);
				}else
				{
					holder.car_img.setVisibility(View.GONE);
				}
			}
			else
			{
				// Any other flag: grey detail text only.
				OtherUserInfoDetail info = mChatInfos.get(position).getOtherInfo();
				SpannableStringBuilder spanMsgBuilder= new SpannableStringBuilder(info.getMsgDetail());
				spanMsgBuilder.setSpan(new ForegroundColorSpan(0xFF8A8989), 0, spanMsgBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(spanMsgBuilder);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Scans the text for "[...]" tags and covers each known one with an emoticon ImageSpan over
	 * the tag's range. The text itself is never changed, so positions found in the snapshot string
	 * stay valid; unknown tags stay as plain text.
	 */
	public SpannableStringBuilder getSpannableStringBuilder(SpannableStringBuilder stringBuild, double ratio)
	{
		String string = stringBuild.toString(); 
		String tagBegin = "[", tagEnd = "]";
		for(int nStart = 0; nStart >= 0;)
		{
			int pos = string.indexOf(tagBegin, nStart);
			if(pos < 0)
				return stringBuild;
			nStart = pos;
			// The search for the closing bracket starts after the opening one; if none remains,
			// the scan stops.
			int pos2 = string.indexOf(tagEnd, nStart + 1);
			if(pos2 < 0)
				return stringBuild;
			
			String seq = string.substring(pos, pos2 + tagEnd.length());
			Drawable d = GetEmotion(seq);
			if (d != null)
			{
				// Size is the intrinsic size minus 5 pixels, times ratio; a 40×40 image at ratio
				// 0.7 becomes 24×24, since (40 − 5) × 0.7 = 24.5 is truncated.
				d.setBounds(0,0, (int)((d.getIntrinsicWidth()-5)*ratio), (int)((d.getIntrinsicHeight()-5)*ratio));
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				stringBuild.setSpan(span, pos, (pos2 + tagEnd.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The scan resumes at the closing bracket, so in "[a[b]" the whole "[a[b]" is tried as
			// one tag, and the inner "[b]" is never tried on its own.
			nStart = pos2;	
		} 
		return stringBuild;
	}
	
    //根据字符串来得到对应的表情图片
	private Drawable GetEmotion(String face) {
		Drawable drawable = null;

		ArrayAdapter<CharSequence> adapter_common = ArrayAdapter.createFromResource(
				context, R.array.chat_face_index, android.R.layout.simple_spinner_item);

		for (int i = 0; i < adapter_common.getCount(); i++) {
			CharSequence strIndex = adapter_common.getItem(i);
			String str = strIndex.toString();
			if (face.equals(str )) {
				drawable = context.getResources().getDrawable(
						context.getResources().getIdentifier("face" + (i + 1), "drawable",
						 context.getPackageName()));
				return drawable;
			}
		}
		return drawable;
	}
	
	/**
	 * Returns a baseline-aligned ImageSpan at intrinsic size for a badge kind, or null when the
	 * kind is unknown, the number is out of range or the drawable lookup throws. "emcee_head"
	 * always uses the poster image, "wallet_" accepts 1 to 5, and "emcee_grade_" and "user_grade_"
	 * load the drawable named kind + (num + 1).
	 */
	public ImageSpan GetImageSpan(String str, int num)
	{
		Drawable d = null;
		ImageSpan span = null;
		if(str.equals("emcee_grade_"))
		{
			// Emcee levels are first passed through Util.getEmceeMaxLevel before the +1 lookup.
			num = Util.getEmceeMaxLevel(num);
		}
		if(str.equals("news"))
		{
			try {
				d = context.getResources().getDrawable(
						context.getResources().getIdentifier(str, "drawable", context.getPackageName()));
			} catch (Exception e) {
			}
		}
		else if(str.equals("emcee_head"))
		{
			d = context.getResources().getDrawable(R.drawable.poster);
		}
		else if (str.equals("wallet_"))
		{
			int walletInt = num;
			if(walletInt < 1 || walletInt > 5)
				return span;
			try {
				d = context.getResources().getDrawable(
						context.getResources().getIdentifier("wallet_"+walletInt, "drawable", context.getPackageName()));
			} catch (Exception e) {
			}
		}
		else if(str.equals("emcee_grade_"))
		{
			d = context.getResources().getDrawable(
					context.getResources().getIdentifier(str+(num+1), "drawable", context.getPackageName()));
		}
		else if (str.equals("vip"))
		{
			try {
				// Values 1–2 give the common image, 3–4 the high image and 6–11 noble_(num − 5),
				// so vip 7 loads noble_2; 5 and all other values give no span.
				if(num == 1 || num == 2)
					d = context.getResources().getDrawable(R.drawable.common_level_vip);
				else if(num == 3 || num == 4)
					d = context.getResources().getDrawable(R.drawable.high_level_vip);
				else if(num > 5 && num < 12)
					d = context.getResources().getDrawable(
							context.getResources().getIdentifier("noble_"+(num-5), "drawable", context.getPackageName()));
				else
					d = null;
			} catch (Exception e) {
			}
		}
		else if(str.equals("user_grade_"))
		{
			try {
				// Level 20, for example, loads user_grade_21.
				d = context.getResources().getDrawable(
						context.getResources().getIdentifier(str+(num+1), "drawable", context.getPackageName()));
			} catch (Exception e) {
			}
		}
		else
		{
			return span;
		}
		if (d != null)
		{
			d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
		}
		return span;
	}
	
	
	/**
	 * Uses the same "[...]" scan as getSpannableStringBuilder, but passes each tag and its range
	 * to GetGifFace and keeps the builder it returns; an IOException for one tag is printed, and
	 * the scan goes on.
	 */
	public SpannableStringBuilder getGifSpan(TextView tv, SpannableStringBuilder stringBuild, double ratio)
	{
		String string = stringBuild.toString(); 
		String tagBegin = "[", tagEnd = "]";
		for(int nStart = 0; nStart >= 0;)
		{
			int pos = string.indexOf(tagBegin, nStart);
			if(pos < 0)
				return stringBuild;
			nStart = pos;
			int pos2 = string.indexOf(tagEnd, nStart + 1);
			if(pos2< 0)
				return stringBuild;
			
			String seq = string.substring(pos, pos2 + tagEnd.length());
			try {
				stringBuild = GetGifFace(seq, tv, pos, pos2 + tagEnd.length(), stringBuild);	
			} catch (IOException e) {
				e.printStackTrace();
			}
			nStart = pos2;	
		} 
		return stringBuild;
	}
	private SpannableStringBuilder GetGifFace(String faceKind, TextView tv, int begin, int end, SpannableStringBuilder stringBuild) throws IOException {
		return stringBuild;
	}
}
