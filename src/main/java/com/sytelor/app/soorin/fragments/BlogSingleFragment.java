/*
 * Renders one blog post inside SingleActivity from a JSON object. onCreateView picks one of two
 * layouts from the session's design setting and caches its views, onActivityCreated colours the
 * related-posts markers and wires the text-settings card, and setupLayout then fills every
 * section. Each section of setupLayout sits in its own try block, so a missing or malformed key
 * hides or skips only that section. Audio and video players are appended to the host activity's
 * mpLists and exoPlayers lists. A fullscreen video round trip goes out through
 * startActivityForResult and comes back through onActivityResult using the player stored in
 * lastPlayingExoplayer.
 */
package com.sytelor.app.soorin.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.CommentsActivity;
import com.sytelor.app.soorin.activity.FullScreenVideoExoplayer;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.adapters.RecyclerBlogAdapter;
import com.sytelor.app.soorin.adapters.SliderAdapterMain;
import com.sytelor.app.soorin.adapters.TagAdapter;
import com.sytelor.app.soorin.data.PostModel;
import com.sytelor.app.soorin.data.TagData;
import com.sytelor.app.soorin.utils.AudioPlayer;
import com.sytelor.app.soorin.utils.ExoPlayerUtils;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.ImageGetterAndroid;
import com.sytelor.app.soorin.utils.Justifier;
import com.sytelor.app.soorin.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields are null until onCreateView has run, so setupLayout and onActivityCreated depend
 * on the view having been created first.
 */
public class BlogSingleFragment extends Fragment {

    SliderView slider;
    TextView date_tv;
    TextView category_tv;
    TextView blog_title_tv;
    TextView html_text;
    CardView comment_card;
    LinearLayout relatedLL;
    RecyclerView related_recycler;
    Session session;
    View view_side_related_text, view_side_related_text2;
    RecyclerView tag_recycler;
    CardView card_text_settings, card_share;
    CardView author_card;
    LinearLayout audioVideoLL;
    TextView author_name_tv;
    /**
     * Set by either fullscreen click handler to the player it just paused; onActivityResult
     * restores position and play state on it, so only the most recently tapped video is restored.
     */
    ExoPlayer lastPlayingExoplayer = null;

    /**
     * Request code for the fullscreen activity; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int GO_TO_FULLSCREEN = 12;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The session is read before inflating because the layout choice depends on it;
        // "style_two" in any letter case selects the second layout and every other value the
        // default one.
        session = Session.getInstance(getActivity());
        View rootView;

        if(session.getDesignSingleBlog().equalsIgnoreCase("style_two")){
            rootView = inflater.inflate(R.layout.blog_single_fragment_second, container, false);
        } else {
            rootView = inflater.inflate(R.layout.blog_single_fragment, container, false);
        }

        // Both layouts must contain every id looked up below; a missing id leaves the field null,
        // and onActivityCreated dereferences some of these fields outside any try block.
        view_side_related_text = rootView.findViewById(R.id.view_side_related_text);
        view_side_related_text2 = rootView.findViewById(R.id.view_side_related_text2);

        slider = rootView.findViewById(R.id.slider);
        date_tv = rootView.findViewById(R.id.date_tv);
        category_tv = rootView.findViewById(R.id.category_tv);
        blog_title_tv = rootView.findViewById(R.id.blog_title_tv);
        html_text = rootView.findViewById(R.id.html_text);
        comment_card = rootView.findViewById(R.id.comment_card);
        relatedLL = rootView.findViewById(R.id.relatedLL);
        related_recycler = rootView.findViewById(R.id.related_recycler);
        tag_recycler = rootView.findViewById(R.id.tag_recycler);
        card_text_settings = rootView.findViewById(R.id.card_text_settings);
        card_share = rootView.findViewById(R.id.card_share);
        author_card = rootView.findViewById(R.id.author_card);
        audioVideoLL = rootView.findViewById(R.id.audioVideoLL);
        author_name_tv = rootView.findViewById(R.id.author_name_tv);

        return rootView;
    }

    /**
     * Runs after onCreateView, so the cached views are bound by now.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored primary colour has no leading '#', so it is prefixed here; Color.parseColor
        // throws on a malformed value and nothing here catches it.
        view_side_related_text.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        view_side_related_text2.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        // The cast requires the host to be a SingleActivity, which also owns the text-settings
        // dialog.
        card_text_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SingleActivity) getActivity()).showDialogTextSettings();
            }
        });

    }

    /**
     * Fills the whole post view from one post object. id, title and post_type are required: if
     * reading any of them fails, the method returns before anything else is shown. Every later
     * section fails on its own without affecting the others.
     */
    public void setupLayout(JSONObject json_item) {
        // Declared final so the comment and share click listeners can capture them; share_link is
        // assigned only in the share section.
        final String title, id, post_type, share_link;

        float fontSizeForTitleAndContent = 0f;

        try {

            ((SingleActivity) getActivity()).mpLists = new ArrayList<>();
            ((SingleActivity) getActivity()).exoPlayers = new ArrayList<>();

            // json_item.get throws JSONException for a missing key, which is caught below and ends
            // the method.
            id = json_item.get("id").toString();
            title = json_item.get("title").toString();
            blog_title_tv.setText(title);
            // Session font size plus 8, passed through General.dpToPixel and reused, in pixels, for
            // the content text below. It stays 0 only if this block throws, and in that case the
            // method returns early.
            fontSizeForTitleAndContent = General.dpToPixel(getActivity(), session.getCurrentFontSize() + 8);
            blog_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeForTitleAndContent);
            post_type = json_item.get("post_type").toString();

        } catch (Exception e) {
            return;
        }


        try {
            // An image value of "false" or "" means there is no featured image; the slider then
            // gets a single empty URL and a null extra array.
            String imageurl = json_item.get("image").toString();


            if (imageurl.equalsIgnoreCase("false") || imageurl.equalsIgnoreCase("")) {

                List<String> slideUrls = new ArrayList<>();
                slideUrls.add("");
                slider.setSliderAdapter(new SliderAdapterMain(getActivity(), slideUrls, null, ""));

            } else {
                List<String> slideUrls = new ArrayList<>();
                slideUrls.add(imageurl);

                JSONArray galleryArray;
                // Built as objects with a "url" key, the form SliderAdapterMain receives alongside
                // the plain URL list.
                JSONArray extraJArray = new JSONArray();

                // A missing content_gallery leaves only the featured image. The inner try skips a
                // single unreadable entry, and empty strings are skipped as well.
                try {
                    galleryArray = json_item.getJSONArray("content_gallery");

                    for (int i = 0; i < galleryArray.length(); i++) {
                        try {

                            if (galleryArray.get(i).toString().length() > 0) {
                                slideUrls.add(galleryArray.get(i).toString());
                            }

                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }


                // Starts at 1, so extraJArray holds only the gallery entries and never the
                // featured image at index 0. For example, an image plus two gallery URLs gives slideUrls
                // of size 3 and extraJArray of 2 objects.
                for (int i = 1; i < slideUrls.size(); i++) {
                    JSONObject extraJobject = new JSONObject();
                    extraJobject.put("url", slideUrls.get(i));
                    extraJArray.put(extraJobject);

                }
                slider.setSliderAdapter(new SliderAdapterMain(getActivity(), slideUrls, extraJArray, imageurl));
            }

            // The slider height is half the screen width plus 100 px; for example, a 1080 px wide
            // screen gives 540 + 100 = 640 px.
            float h = (getResources().getDisplayMetrics().widthPixels / 2.0f);

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (h + 100));
            slider.setLayoutParams(rootParams);
        } catch (Exception e) {
        }


        //Date
        try {

            // "disable" hides the date with INVISIBLE, so its space stays in the layout. Otherwise
            // the human_diff text is shown, and a missing key falls through to empty text.
            if(session.getBlogPublishDate().equalsIgnoreCase("disable")){
                date_tv.setVisibility(View.INVISIBLE);
            } else {
                String date_string = json_item.get("human_diff").toString();
                date_tv.setText(date_string);
            }

        } catch (Exception e) {
            try {
                date_tv.setText("");
            } catch (Exception ee) {
                // Reached only if even clearing the text fails; the method then returns and every
                // later section is skipped.
                return;
            }
        }


        //Author
        try {

            // A per-post flag. If show_author_blog, author_id or author_name is missing, the catch
            // hides the card.
            if(json_item.get("show_author_blog").toString().equalsIgnoreCase("disable")){
                author_card.setVisibility(View.GONE);
            } else {

                String author_id = json_item.get("author_id").toString();
                String author_name = json_item.get("author_name").toString();

                author_name_tv.setText(author_name);
            }


        } catch (Exception e) {
            try {
                author_card.setVisibility(View.GONE);
            } catch (Exception ee){}
        }



        //Category
        try {

            // isNull is true both for a missing key and for JSON null, so each value becomes ""
            // instead of throwing.
            String cat, cat_id, cat_slug;

            if (json_item.isNull("cat")) {
                cat = "";
            } else {
                cat = json_item.get("cat").toString();
            }



            if (json_item.isNull("cat_id")) {
                cat_id = "";
            } else {
                cat_id = json_item.get("cat_id").toString();
            }

            if (json_item.isNull("cat_slug")) {
                cat_slug = "";
            } else {
                cat_slug = json_item.get("cat_slug").toString();
            }


            // An empty category clears the text and turns off clicks on the label.
            if (cat.length() > 0) {
                category_tv.setText(cat);

                category_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                category_tv.setText("");
                category_tv.setClickable(false);
            }

        } catch (Exception e) {
        }


        //Content
        try {

            // Content is normalised by cleanContent, then converted by Html.fromHtml, with
            // ImageGetterAndroid resolving img sources. LinkMovementMethod makes the links
            // tappable.
            String html = cleanContent(json_item.get("content").toString());

            html_text.setText(Html.fromHtml(html, new ImageGetterAndroid( html_text ,getActivity()), null));
            html_text.setMovementMethod(LinkMovementMethod.getInstance());


            // Uses the same pixel size as the title, computed in the first block.
            html_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeForTitleAndContent);

            Justifier.justify(getActivity(), html_text);


        }catch(Exception e){

        }



        try{

            // audio_gallery is an object keyed by name and walked by index through names(); each
            // value needs guid (the URL) and post_title. A failing item stops the loop, but
            // players already added stay in the list.
            JSONObject audio_galleryObject = json_item.getJSONObject("audio_gallery");

            if(audio_galleryObject.length()>0){

                for(int i = 0; i< audio_galleryObject.length();i++) {

                    JSONObject galleryItem = audio_galleryObject.getJSONObject(audio_galleryObject.names().get(i).toString());


                    String audioURL = galleryItem.get("guid").toString();
                    String audio_title = galleryItem.get("post_title").toString();


                    // AudioPlayer builds its own row view; its mp is registered with the activity
                    // so the activity can reach it.
                    AudioPlayer audioPlayer = new AudioPlayer(getActivity(), audioURL, audio_title);

                    View audioInflated = audioPlayer.setupLayout();

                    audioVideoLL.addView(audioInflated);

                    ((SingleActivity) getActivity()).mpLists.add(audioPlayer.mp);
                }


            }



        } catch (Exception e){

        }


        try{

            JSONArray audio_gallery_extraArray;

            // audio_gallery_extra holds plain URL strings, so these players have no title.
            audio_gallery_extraArray = json_item.getJSONArray("audio_gallery_extra");


            for(int i = 0; i< audio_gallery_extraArray.length();i++) {


                String audioURL = audio_gallery_extraArray.get(i).toString();

                AudioPlayer audioPlayer = new AudioPlayer(getActivity(), audioURL, "");

                View rowView = audioPlayer.setupLayout();

                audioVideoLL.addView(rowView);

                ((SingleActivity) getActivity()).mpLists.add(audioPlayer.mp);


            }

        } catch (Exception e){

        }


        try{

            // Video height is 0.65 times the screen width in pixels; for example, 1080 px gives
            // 702 px. The 10 px top and bottom margins are raw pixels.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            JSONObject video_galleryObject = json_item.getJSONObject("video_gallery");

            if(video_galleryObject.length()>0){

                // Same object-keyed walk as the audio gallery; each value needs post_title and
                // guid.
                for(int i = 0; i< video_galleryObject.length();i++){

                    JSONObject galleryItem = video_galleryObject.getJSONObject(video_galleryObject.names().get(i).toString());
                    String video_title = galleryItem.get("post_title").toString();
                    final String url_vid = galleryItem.get("guid").toString();

                    ExoPlayerUtils exoPlayerUtils = new ExoPlayerUtils();

                    final ExoPlayer exoPlayer = exoPlayerUtils.prepareExoPlayerForVideoUrl(getActivity(), url_vid);


                    PlayerView playerView = new PlayerView(getActivity());

                    playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    params.setMargins(0, 10, 0, 10);
                    params.height = (int) (width * 0.65);

                    playerView.setLayoutParams(params);
                    playerView.setPlayer(exoPlayer);
                    playerView.showController();


                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View rowView = inflater.inflate(R.layout.video_player_container, null, false);

                    TextView videoTitle = rowView.findViewById(R.id.video_title);
                    videoTitle.setText(video_title);

                    LinearLayout videoPlayerContainerLL = rowView.findViewById(R.id.videoPlayerContainerLL);

                    videoPlayerContainerLL.addView(playerView);




                    // Records whether the video is playing, pauses it, remembers this player, and
                    // sends the URL, position and play state to the fullscreen activity under
                    // GO_TO_FULLSCREEN.
                    rowView.findViewById(R.id.switch_fullscreen).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Counts as playing only when playWhenReady is set and the state is
                            // READY, so a buffering video is reported as not playing.
                            boolean isPlaying = exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY;
                            exoPlayer.setPlayWhenReady(false);
                            lastPlayingExoplayer = exoPlayer;

                            Intent intent = new Intent(getActivity(), FullScreenVideoExoplayer.class);
                            intent.putExtra("url", "" + url_vid);
                            intent.putExtra("seek", exoPlayer.getCurrentPosition());
                            intent.putExtra("isPlaying", isPlaying);
                            startActivityForResult(intent, GO_TO_FULLSCREEN);
                        }
                    });

                    audioVideoLL.addView(rowView);

                    ((SingleActivity) getActivity()).exoPlayers.add(exoPlayer);


                }
            }


        } catch (Exception e){

        }

        try{


            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            JSONArray video_gallery_extraArray;

            // video_gallery_extra holds plain URL strings. These get an empty title and the same
            // sizing as the gallery videos, but no setShowBuffering call.
            video_gallery_extraArray = json_item.getJSONArray("video_gallery_extra");

            for(int i = 0; i< video_gallery_extraArray.length();i++){

                final String url_vid = video_gallery_extraArray.get(i).toString();

                ExoPlayerUtils exoPlayerUtils = new ExoPlayerUtils();

                final ExoPlayer exoPlayer = exoPlayerUtils.prepareExoPlayerForVideoUrl(getActivity(), url_vid);

                PlayerView playerView = new PlayerView(getActivity());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(0, 10, 0, 10);
                params.height = (int) (width * 0.65);

                playerView.setLayoutParams(params);
                playerView.setPlayer(exoPlayer);

                playerView.showController();

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View rowView = inflater.inflate(R.layout.video_player_container, null, false);

                TextView videoTitle = rowView.findViewById(R.id.video_title);
                videoTitle.setText("");

                LinearLayout videoPlayerContainerExtraLL = rowView.findViewById(R.id.videoPlayerContainerLL);

                videoPlayerContainerExtraLL.addView(playerView);




                rowView.findViewById(R.id.switch_fullscreen).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isPlaying = exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY;
                        exoPlayer.setPlayWhenReady(false);
                        lastPlayingExoplayer = exoPlayer;

                        Intent intent = new Intent(getActivity(), FullScreenVideoExoplayer.class);
                        intent.putExtra("url", "" + url_vid);
                        intent.putExtra("seek", exoPlayer.getCurrentPosition());
                        intent.putExtra("isPlaying", isPlaying);
                        startActivityForResult(intent, GO_TO_FULLSCREEN);
                    }
                });

                audioVideoLL.addView(rowView);

                ((SingleActivity) getActivity()).exoPlayers.add(exoPlayer);
            }



        } catch (Exception e){

        }



        // Tags
        try{

            // Each tag object needs name, slug and id, and carries the post's own post_type. One
            // bad item aborts the section before the adapter is set.
            List<TagData> tags = new ArrayList<>();
            JSONArray post_tagsArray;

            post_tagsArray = json_item.getJSONArray("post_tags");

            if(post_tagsArray.length()>0){

                for(int i = 0; i< post_tagsArray.length();i++) {

                    JSONObject  post_tagsItem= post_tagsArray.getJSONObject(i);
                    TagData tagDataTemp = new TagData(post_tagsItem.get("name").toString(), post_tagsItem.get("slug").toString(), post_tagsItem.get("id").toString(), post_type,false);
                    tags.add(tagDataTemp);


                }

                // The horizontal tag list is set up only when at least one tag exists.
                tag_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                tag_recycler.setAdapter(new TagAdapter(getActivity(), tags));




            }

        } catch (Exception e){

        }




        //Comments
        try{

            // Compared as the string "true". Any other value hides the card, while a missing key
            // leaves it visible without a click listener.
            String showComments = json_item.get("comments_open").toString();


            if(showComments.equalsIgnoreCase("true")){

                comment_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CommentsActivity.class);
                        // Uses the final id, title and post_type captured from the first block.
                        intent.putExtra("postId", id);
                        intent.putExtra("title", title);
                        intent.putExtra("post_type", post_type);
                        intent.putExtra("isWoo", false);
                        startActivity(intent);
                    }
                });

            } else {
                comment_card.setVisibility(View.GONE);
            }

        } catch (Exception e){

        }



        //Share
        try{

            // A missing link hides the share card. The shared text is the title, a newline, then
            // the link, offered through a chooser.
            share_link = json_item.get("link").toString();

            card_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");

                    i.putExtra(android.content.Intent.EXTRA_TEXT, title + " \n" + share_link);

                    getActivity().startActivity(Intent.createChooser(i, getString(R.string.share)));

                }
            });

        } catch(Exception e){
            try {
                card_share.setVisibility(View.GONE);
            }catch (Exception d){
                // If hiding also fails, the method returns and the related-posts section is
                // skipped.
                return;
            }
        }

        //getRelatedBlog
        try{


            JSONArray related_blogArray;
            // Each related item needs title, id, date, human_diff, image and post_type; any
            // missing key hides the whole section through the catch.
            related_blogArray = json_item.getJSONArray("related_blog");

            if(related_blogArray.length() != 0){




                List<PostModel> rowListItem = new ArrayList<>();

                for(int i = 0; i< related_blogArray.length();i++){

                    JSONObject related_blogitem = related_blogArray.getJSONObject(i);


                    String related_blogTitle = related_blogitem.get("title").toString();
                    String related_blogid = related_blogitem.get("id").toString();

                    String related_blogDate = related_blogitem.get("date").toString();
                    String related_blogHumanDate = related_blogitem.get("human_diff").toString();

                    String related_blogImage = related_blogitem.get("image").toString();
                    String related_blogPostType = related_blogitem.get("post_type").toString();


                    PostModel rowItem = new PostModel(false, related_blogid, related_blogTitle, related_blogImage, related_blogPostType, null, "", "", null, null);
                    rowItem.setDate(related_blogDate);
                    rowItem.setHumanDiff(related_blogHumanDate);

                    rowListItem.add(rowItem);
                }





                // Shown only when at least one related item was parsed, and hidden when the array
                // is empty.
                relatedLL.setVisibility(View.VISIBLE);

                // Each setupLayout call replaces the adapter and layout manager rather than adding
                // to them.
                related_recycler.setAdapter(null);
                related_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                related_recycler.setAdapter(new RecyclerBlogAdapter(getActivity(), rowListItem, false));


            } else {
                relatedLL.setVisibility(View.GONE);
            }

        } catch (Exception e){

            try{
                relatedLL.setVisibility(View.GONE);
            }catch (Exception f){

            }

        }


    }

    /**
     * Applies the fullscreen player's final state back to the inline player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only GO_TO_FULLSCREEN results that carry data are handled.
        if (requestCode == GO_TO_FULLSCREEN && data != null) {


            Bundle bundle = data.getExtras();
            if (bundle != null) {
                try {

                    if(lastPlayingExoplayer!=null){
                        // Bundle.getLong returns 0 when "seek" is absent and getBoolean returns
                        // false for "isPlaying", so a result without these extras rewinds the
                        // video and leaves it paused.
                        long seek = bundle.getLong("seek");
                        lastPlayingExoplayer.seekTo(seek);


                        boolean isPlaying = bundle.getBoolean("isPlaying");
                        lastPlayingExoplayer.setPlayWhenReady(isPlaying);
                    }


                } catch (Exception e) {
                }
            }

        }

    }


    /**
     * The content's HTML clean-up before Html.fromHtml, shared by the product page and the simple page.
     */
    public static String cleanContent(String html) {
        // Line breaks are turned into <br /> before unescaping. The \r is removed afterwards, so
        // "a\r\nb" becomes "a<br />b", one break per CRLF.
        html = html.replaceAll("\n", "<br />").replace("\r", "");
        // Unescaping before the br rules lets an escaped "&lt;br /&gt;" become a real tag that the
        // following replacements also normalise.
        html = StringEscapeUtils.unescapeHtml4(html);
        html = html.replaceAll("<br />", "<br/>");
        // Each pass replaces non-overlapping pairs, roughly halving a run of breaks. For example,
        // "a\n\n\nb" gives three <br/>, the first pass leaves two, and the second leaves one.
        html = html.replaceAll("<br/><br/>", "<br/>");

        html = html.replaceAll("<br/><br/>", "<br/>");
        // Only bare lowercase p and div tags are removed; a tag with attributes such as <p
        // class="x"> is left as it is.
        html = html.replaceAll("<p>", "");
        html = html.replaceAll("<div>", "");
        html = html.replaceAll("</p>", "");
        html = html.replaceAll("</div>", "");
        // Repeated because removing p and div tags can bring two br tags next to each other again.
        html = html.replaceAll("<br/><br/>", "<br/>");
        // A break directly before an image is dropped.
        html = html.replaceAll("<br/><img", "<img");
        return html;
    }
}
