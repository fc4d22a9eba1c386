/*
 * Binds a list of chat messages to RecyclerView rows. Each row shows the message text, an optional
 * attached picture, the poster's profile image or a placeholder, a moderator badge, and a relative
 * post time. The adapter keeps the caller's list and changes it directly in clear and add,
 * dropping messages whose id is already present. The list form of add also re-sorts by descending
 * id. None of these mutators notify the RecyclerView, so callers must do that after changing data.
 * Tapping an attached picture opens a full-screen dialog that loads the same URL again and closes
 * on tap.
 */
package com.evralix.shopwellandroid.util.listadapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ChatMessage;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.customviews.ProfileImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProductChatAdapter extends RecyclerView.Adapter {

    private final List<ChatMessage> chatMessages;
    /**
     * View type codes returned by getItemViewType. Both are inflated with the same layout in
     * onCreateViewHolder.
     */
    private final int CHAT_MESSAGE = 4;
    private final int CHAT_MESSAGE_ME = 5;

    private Context context;




    /**
     * Reports the message id as the row id.
     */
    @Override
    public long getItemId(int position) {

        return chatMessages.get(position).getId();
    }

    /**
     * Ignores viewType, so own and other users' messages use the same card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_product_comment, parent, false);

        return new ChatBubbleViewHolder(v);
    }

    private class ChatBubbleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMessage;
        public TextView txtInfo;
        public LinearLayout content;
        public LinearLayout contentWithBG;

        public ProfileImageView profileImageView;
        public ImageView pictureImageView;
        public TextView moderatorTextView;
        public ImageView profilePlaceholderImageView;


        public ChatBubbleViewHolder(View itemView) {
            super(itemView);

            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtInfo = itemView.findViewById(R.id.txtInfo);
            content = itemView.findViewById(R.id.content);
            contentWithBG = itemView.findViewById(R.id.contentWithBackground);

            profileImageView = itemView.findViewById(R.id.profileImageView);
            pictureImageView = itemView.findViewById(R.id.pictureImageView);
            moderatorTextView = itemView.findViewById(R.id.moderatorTextView);
            profilePlaceholderImageView = itemView.findViewById(R.id.profilePlaceholderImageView);
        }
    }

    /**
     * Stores the caller's list by reference, so later add and clear calls change that same list.
     */
    public ProductChatAdapter(List<ChatMessage> chatMessages, Context context) {

        this.context = context;
        this.chatMessages = chatMessages;
    }

    public void clear() {
        if(chatMessages != null) {
            chatMessages.clear();
        }
    }

    /**
     * A linear scan comparing ids only, so adding m messages to n existing ones costs about n×m
     * comparisons. A null argument or list returns false.
     */
    public boolean contains(ChatMessage chatMessage) {
        if(chatMessages != null && chatMessage != null) {
            for(ChatMessage c : chatMessages) {
                if(c.getId() == chatMessage.getId()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Appends without sorting, so a single message stays at the end whatever its id.
     */
    public void add(ChatMessage message) {

        if(!contains(message)) {
            chatMessages.add(message);
        }
    }

    /**
     * Each contains check also sees messages added earlier in this loop, so duplicates inside the
     * input are dropped too.
     */
    public void add(List<ChatMessage> chatMessages) {

        for(ChatMessage message : chatMessages) {
            if(!contains(message)) {
                this.chatMessages.add(message);
            }
        }

        Collections.sort(this.chatMessages, new IdComparator());
    }

    /**
     * Sorts in descending id order: ids 3, 7, 5 become 7, 5, 3.
     */
    public class IdComparator implements Comparator<ChatMessage> {

        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            return Long.valueOf(o2.getId()).compareTo(o1.getId());
        }
    }

    public ChatMessage getItem(int position) {
        if(chatMessages != null) {
            return chatMessages.get(position);
        }
        return null;
    }

    public int getItemCount() {

        if(chatMessages != null) {
            return chatMessages.size();
        }
        return 0;
    }

    /**
     * Only messages whose getIsMe is true get CHAT_MESSAGE_ME; every other row, including any on
     * an empty list, gets CHAT_MESSAGE.
     */
    public int getItemViewType(int position) {
        if(chatMessages != null && chatMessages.size()>0 && chatMessages.get(position).getIsMe()) {
            return CHAT_MESSAGE_ME;
        }
        return CHAT_MESSAGE;
    }

    /**
     * Returns the last list element's id. After a list add sorts descending, that is the smallest
     * id: [9, 6, 2] gives 2.0. An empty or null list gives 0.
     */
    public double getLastMessageId() {

        if(chatMessages != null && chatMessages.size()>0) {
            return chatMessages.get(chatMessages.size()-1).getId();
        }

        return 0;
    }

    /**
     * The dialog uses a translucent, untitled theme. Tapping the image dismisses it, and any
     * exception from dismiss is only printed.
     */
    private void openImageZoomDialog(final String imageUrl) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_image_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        ImageView popupImageView = dialog.findViewById(R.id.popupImageView);

        Picasso.get().load(imageUrl).into(popupImageView);

        popupImageView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lp.gravity = Gravity.CENTER;
        // Clears only the blur bit and leaves the window's other flags unchanged.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;

        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Every view it sets is set on both branches, so a recycled holder never keeps the previous
     * row's picture, badge or avatar state.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if(viewHolder instanceof ChatBubbleViewHolder) {

            ChatMessage contactItem = getItem(i);

            ChatBubbleViewHolder holder = (ChatBubbleViewHolder) viewHolder;

            if(contactItem.getImageUrl() != null && contactItem.getImageUrl().length() > 0) {
                String assembledImageUrl = contactItem.getImageUrl();

                if(!assembledImageUrl.startsWith("http")) {
                    assembledImageUrl = "http:" + assembledImageUrl;
                }

                Picasso.get()
                        .load(assembledImageUrl)
                        .fit()
                        .centerInside()
                        .into(holder.pictureImageView);

                final String finalImageUrl = assembledImageUrl;
                holder.pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageZoomDialog(finalImageUrl);
                    }
                });

                holder.pictureImageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the image first stops a recycled view from holding the bitmap of the
                // message it showed before.
                holder.pictureImageView.setImageResource(android.R.color.transparent);
                holder.pictureImageView.setVisibility(View.GONE);
            }

            String profileImageUrl = contactItem.getProfileImageUrl();

            if(profileImageUrl != null && !profileImageUrl.startsWith("http")) {
                profileImageUrl = "http:" + profileImageUrl;
            }

            // A present profile URL hides the placeholder and shows the loaded avatar; a null URL
            // does the reverse.
            if(profileImageUrl != null) {
                Picasso.get().load(profileImageUrl).noFade().into(holder.profileImageView);
                holder.profilePlaceholderImageView.setVisibility(View.GONE);
                holder.profileImageView.setVisibility(View.VISIBLE);
            } else {
                holder.profilePlaceholderImageView.setVisibility(View.VISIBLE);
                holder.profileImageView.setVisibility(View.GONE);
            }

            if(contactItem.getIsModerator()) {
                holder.moderatorTextView.setVisibility(View.VISIBLE);
            } else {
                holder.moderatorTextView.setVisibility(View.GONE);
            }

            holder.txtMessage.setText(contactItem.getMessage());

            // The date string is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone
            // and turned into relative text by Global.getTimeAgo. If parsing throws
            // ParseException, the raw date string is shown instead.
            String dateString = contactItem.getDate();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsedDate = null;
            String date = contactItem.getDate();
            try {
                parsedDate = formatter.parse(dateString);
                date = Global.getTimeAgo(parsedDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.txtInfo.setText("posted " + date + " by " + contactItem.getUserName());
        }
    }


}
