/*
 * Backs a list of users sorted by their alphabet key and grouped under sticky A–Z and '#' headers,
 * with a fast-scroll section index and optional check boxes for selecting rows. setUsers tags each
 * user with pinyin, sorts a copy so that letter initials come before digits, '_' and '-', and
 * rebuilds the sections. getView, the SectionIndexer methods and the sticky-header methods all
 * read the resulting users list. filterUsers matches against a saved full list on a worker thread
 * and swaps in the result on the main thread, then rebuilds the sections. Selected users are kept
 * in selectedUsers, and users whose ids are in disabledUserIds show a disabled icon and cannot be
 * clicked.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.PinyinUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlphabetIndexUserAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Kept in the order users were selected; the constructor creates it, so it is never null, and
     * it can hold the same user twice.
     */
    private List<User> selectedUsers;

    /**
     * The sorted list that rows, headers and sections are built from; filtering replaces it with
     * the matching subset.
     */
    private List<User> users;

    /**
     * sortUsers sorts this array in place so that the binary search in isDisabledUserId works,
     * which reorders the caller's array too.
     */
    private long[] disabledUserIds;

    /**
     * Section i of the index is the character at position i here, giving 27 sections, with '#' as
     * the last one (26) for non-letter initials.
     */
    private String indexLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private Character[] sectionLetters;

    private int[] sectionStarts;

    private boolean checkable = false;

    /**
     * Stays null until the first filter result is applied; getHeaderView reads it to decide
     * whether headers show.
     */
    private String filterKeyword;

    /**
     * The unfiltered list, saved by the first filterUsers call and cleared by setUsers so the next
     * filter saves the new list.
     */
    private List<User> sourceUsers;

    public AlphabetIndexUserAdapter(Context context) {
        this(context, null, null);
    }

    /**
     * A null list leaves users null, so getCount reports 0 until setUsers is called with a list.
     */
    public AlphabetIndexUserAdapter(Context context, long[] disabledUserIds, List<User> users) {
        this.context = context;
        this.disabledUserIds = disabledUserIds;
        sectionLetters = buildSectionLetters();
        selectedUsers = new ArrayList<>();

        setUsers(users);

        inflater = LayoutInflater.from(context);
    }

    public void setUsers(List<User> users) {
        if (users != null) {
            users = attachPinyin(users);
            // The sort runs on the copy made by attachPinyin, so the caller's list keeps its
            // order.
            this.users = sortUsers(users);
            sourceUsers = null;

            refreshSections();
            // Invalidated rather than changed, because the whole data set was replaced.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Writes the pinyin back onto each User object itself, then collects them into a new list.
     */
    private List<User> attachPinyin(List<User> users) {
        List<User> targetArray = new ArrayList<>();
        for (User u : users) {
            String pinyin = PinyinUtil.toPinyin(u.getScreenName());
            u.setPinyinScreenName(pinyin);
            targetArray.add(u);
        }
        return targetArray;
    }

    protected void refreshSections() {
        sectionStarts = computeSectionStarts();
        sectionLetters = buildSectionLetters();
    }

    private Character[] buildSectionLetters() {
        Character[] sectionLetters = new Character[indexLetters.length()];
        for (int i = 0; i < sectionLetters.length; i++)
            sectionLetters[i] = indexLetters.charAt(i);
        return sectionLetters;
    }

    /**
     * Only correct once sortUsers has sorted disabledUserIds, because Arrays.binarySearch needs a
     * sorted array.
     */
    private boolean isDisabledUserId(long userId)
    {
        boolean result = false;
        if (disabledUserIds != null && disabledUserIds.length > 0) {
            if (Arrays.binarySearch(disabledUserIds, userId) >= 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean isItemDisabled(int position)
    {
        boolean result = false;
        // A position past the end counts as not disabled.
        if (position < users.size()) {
            User user = users.get(position);
            result = isDisabledUserId(user.getUserId());
        }
        return result;
    }

    private List<User> sortUsers(List<User> users) {
        if (disabledUserIds != null && disabledUserIds.length > 0) {
            // Sorted here because sortUsers runs before any lookup in isDisabledUserId.
            Arrays.sort(disabledUserIds);
        }

        // Initials that are digits, '_' or '-' sort after letters
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User another) {
                // Users with a null or empty alphabet key sort to the front, and two such users
                // compare equal.
                if (lhs.getAlphabets() == null || lhs.getAlphabets().length() == 0) {
                    return (another.getAlphabets() == null || another.getAlphabets().length() == 0) ? 0 : -1;
                } else if (another.getAlphabets() == null || another.getAlphabets().length() == 0) {
                    return 1;
                }
                char[] lh = lhs.getAlphabets().toCharArray();
                char[] rh = another.getAlphabets().toCharArray();
                for (int i = 0; i < Math.min(lh.length, rh.length); i++) {
                    if (lh[i] != rh[i]) {
                        char lc = lh[i];
                        char lr = rh[i];
                        // Two non-letters compare by char code, so '-' (45) comes before '0' (48),
                        // which comes before '_' (95).
                        if (isNonLetter(lc) && isNonLetter(lr)) {
                            if (lc != lr)
                                return lc - lr;
                            else
                                return lc - lr;
                        } else if (isNonLetter(lc)) {
                            // A non-letter sorts after a letter at the same position, so "ab"
                            // comes before "a1".
                            return 1;
                        } else if (isNonLetter(lr)) {
                            return -1;
                        } else {
                            // Letters compare by raw char code with no case folding, so 'B' (66)
                            // sorts before 'a' (97).
                            if (lc != lr)
                                return lc - lr;
                            else
                                return 0;
                        }
                    }
                }
                // When one key is a prefix of the other, the shorter one sorts first, so "ab"
                // comes before "abc".
                return lh.length - rh.length;
            }
        });
        return users;
    }

    /**
     * Only '_', '-' and '0'–'9' count; every other character, including '#', is treated as a
     * letter.
     */
    private boolean isNonLetter(char c) {
        return c == '_' || c == '-' || (c <= '9' && c >= '0');
    }

    /**
     * Records the index where each run of equal first characters starts, reading the first
     * character of each user's alphabet key. For initials A, A, B, 1, 2 it returns [0, 2, 3], and
     * an empty list gives [0].
     */
    private int[] computeSectionStarts() {
        List<Integer> sections = new ArrayList<Integer>();
        sections.add(0);
        if (this.users.size()==0)
        {
            int index = 0;
            int[] starts = new int[sections.size()];
            for (int num: sections)
                starts[index++] = num;
            return starts;
        }
        char lastSection = this.users.get(0).getAlphabets().charAt(0);
        for (int i = 1; i < this.users.size(); i++) {
            Character c = this.users.get(i).getAlphabets().charAt(0);
            // After the section switches to a non-letter, neither test can fire again, so all
            // trailing non-letter users fall into one section.
            if (!isNonLetter(lastSection) && isNonLetter(c)) {
                lastSection = c;
                sections.add(i);
            }
            // Does not fire when the first test has just fired, because lastSection is then a
            // non-letter, so no index is added twice.
            if (!isNonLetter(lastSection) && c != lastSection) {
                lastSection = c;
                sections.add(i);
            }
        }
        int index = 0;
        int[] starts = new int[sections.size()];
        for (int num: sections)
            starts[index++] = num;
        return starts;
    }

    /**
     * Returns the live list, so changes the caller makes to it change the adapter's selection.
     */
    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Adds the user without checking for duplicates and without refreshing the list.
     */
    public User selectUser(int index) {
        User user = users.get(index);
        selectedUsers.add(user);

        return user;
    }

    /**
     * An index of -1 removes the most recently selected user. Any other index removes the first
     * selected entry equal to the user shown at that row. Nothing happens, not even a refresh,
     * when the selection is empty.
     */
    public void deselectUser(int index) {
        if (selectedUsers != null && selectedUsers.size() > 0) {
            if (index == -1) {
                selectedUsers.remove(selectedUsers.size() - 1);
            } else {
                User user = this.users.get(index);
                selectedUsers.remove(user);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (users != null)
            return users.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (users != null && users.size() > position && position >= 0)
            return users.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it refers to a different user after filtering or
        // resorting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view without a holder tag is inflated again, because the code below casts the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.im_select_alphabet_index_user_item, parent, false);
            UserItemHolder holder = UserItemHolder.create(convertView);
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }

        UserItemHolder holder = (UserItemHolder) convertView.getTag();
        User user = users.get(position);

        // bind clears the check box, so the checked state set further down is the only one that
        // shows.
        holder.bind(user);

        // A disabled row hides its check box even in checkable mode, and shows the disabled icon
        // instead.
        if (isDisabledUserId(user.getUserId()))
        {
            holder.checkBox.setVisibility(View.GONE);
            holder.disabledIcon.setVisibility(View.VISIBLE);
        } else {
            holder.disabledIcon.setVisibility(View.GONE);
            if (checkable) {
                boolean selected = selectedUsers.contains(user);
                holder.checkBox.setChecked(selected);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.disabledIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isItemDisabled(position);
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first user whose upper-cased initial maps to the section. If none exists, it
        // steps back through earlier sections, so with no 'C' users section 2 goes to the first
        // 'B', and when nothing matches it returns 0.
        while (section >= 0) {
            for (int i = 0; i < this.users.size(); i++) {
                char initial = Character.toUpperCase(this.users.get(i).getAlphabets().charAt(0));
                if (isNonLetter(initial)) {
                    initial = '#';
                }
                if (initial == sectionLetters[section])
                    return i;
            }
            section--;
        }
        return 0;
    }

    /**
     * The returned value indexes the A-Z# sections. Non-letter initials map to '#'.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= this.users.size())
            return 0;
        char initial = Character.toUpperCase(this.users.get(position).getAlphabets().charAt(0));
        if (isNonLetter(initial)) {
            initial = '#';
        }
        // For example, "cat" becomes 'C', which is section 2, and "7up" becomes '#', which is
        // section 26; an initial outside A–Z and '#' falls back to section 0.
        int section = indexLetters.indexOf(initial);
        return section >= 0 ? section : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_default_section_header, parent, false);
            convertView.setTag(SectionHeaderHolder.create(convertView));
        }

        SectionHeaderHolder holder = (SectionHeaderHolder) convertView.getTag();
        // The header shows the upper-cased initial, or '#' for a non-letter initial.
        String txt = String.valueOf(this.users.get(position).getAlphabets().charAt(0)).toUpperCase();
        if (isNonLetter(txt.charAt(0))) {
            txt = "#";
        }
        holder.headerText.setText(txt);
        // Headers are hidden only when the last applied keyword was the empty string; they show
        // when it is null or non-empty.
        if (filterKeyword != null && filterKeyword.length() <= 0) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the char code of the initial without upper-casing, so "Bob" gives 66, while
        // every non-letter initial shares '#' (35).
        char id = this.users.get(position).getAlphabets().subSequence(0, 1).charAt(0);
        if (isNonLetter(id)) {
            id = '#';
        }
        return id;
    }

    public static class SectionHeaderHolder {

        public TextView headerText;

        public static SectionHeaderHolder create(View view) {
            SectionHeaderHolder holder = new SectionHeaderHolder();
            holder.headerText = (TextView) view.findViewById(R.id.text);
            return holder;
        }
    }

    // Filters on a background thread, then refreshes sections on the main thread
    public void filterUsers(final String keyword) {
        // The first filter after the users are set remembers the current list as the full source.
        // Later filters always match against that saved list, and an empty keyword restores it.
        if ((this.sourceUsers != null && this.sourceUsers.size() > 0 || (this.users != null && this.users.size() > 0))) {
            if (sourceUsers == null) {
                sourceUsers = users;
            }
            // The captured source is passed to the worker thread, so a later setUsers does not
            // change what this run searches.
            final List<User> source = sourceUsers;
            new Thread() {
                @Override
                public void run() {
                    final List<User> result;
                    if (keyword != null && keyword.length() > 0) {
                        result = new ArrayList<User>();

                        for (User user : source) {
                            if (ImageLoader.matchesKeyword(user, keyword)) {
                                result.add(user);
                            }
                        }
                    } else {
                        // An empty or null keyword shows the saved source list object itself
                        // rather than a copy.
                        result = source;
                    }
                    // The list and section fields are changed only on the main thread, where the
                    // list view reads them.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            filterKeyword = keyword;
                            users = result;
                            // Sections must be rebuilt before notifyDataSetChanged so that headers
                            // and the index match the new list.
                            refreshSections();
                            notifyDataSetChanged();

                        }
                    });
                }
            }.start();
        }
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    protected static class UserItemHolder {

        CheckBox checkBox;
        ImageView disabledIcon;
        NetImageView avatar;
        TextView nameView;
        TextView remarkView;
        TextView descriptionView;
        UserVerifiedIconsView verifiedIcons;

        Context context;

        private UserItemHolder() {
        }

        /**
         * Looks up every child view once per inflated row, so getView can reuse the holder through
         * the view tag.
         */
        public static UserItemHolder create(View view) {
            UserItemHolder holder = new UserItemHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.im_chk_select);
            holder.disabledIcon = (ImageView) view.findViewById(R.id.im_chk_disabled);
            holder.avatar = (NetImageView) view.findViewById(R.id.im_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.screen_name);
            holder.remarkView = (TextView) view.findViewById(R.id.userRemark);
            holder.descriptionView = (TextView) view.findViewById(R.id.description);
            holder.verifiedIcons = (UserVerifiedIconsView) view.findViewById(R.id.vImage);
            holder.context = view.getContext();

            return holder;
        }

        public void bind(User user) {
            // Reset first because the holder is reused for other users when rows are recycled.
            checkBox.setChecked(false);

            nameView.setText(user.getScreenName());
            ImageLoader.loadImage(avatar, user.getProfileImageWidth_100());

            if (!TextUtils.isEmpty(user.getRemark())) {
                // The remark is shown in brackets after the name and hidden when it is empty.
                remarkView.setText("(" + user.getRemark() + "）");
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
            }

            CharSequence description;
            // A non-empty verified description takes priority over the user's own description.
            if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                description = user.getVerifiedDescription();
            } else {
                description = user.getDescription();
            }

            // If the cast or the HTML parsing throws, the exception is ignored and the unparsed
            // text is shown.
            try {
                description = Html.fromHtml((String)description);
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }

            verifiedIcons.setVerifiedTypes(user.getVerifiedFlags());
        }
    }

    /**
     * Does not refresh the list; rows pick up the new mode the next time getView runs for them.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
