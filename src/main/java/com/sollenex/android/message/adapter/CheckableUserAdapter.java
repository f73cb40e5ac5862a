/*
 * Shows users as rows with a checkbox, avatar and name under sticky headers, and tracks which of
 * them are checked. getView inflates or reuses a row, then bindView fills it from the selection
 * map and the checkMode flag. toggleSelection flips one user in the selection by id and refreshes
 * the list. getHeaderId and getHeaderView split users into three groups, using the same test: the
 * user id compared with AccountSession's getTokenTime() value, then isFollowing. setCheckMode only
 * stores the flag, so rows show the change the next time they are bound.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckableUserAdapter extends ArrayAdapter<User> implements StickyListHeadersAdapter {

	private final Context context;
	private final int itemLayoutId;
	private LayoutInflater inflater;
	private List<User> users;
	/**
	 * Must hold at least three view ids, in order: checkbox, avatar, name.
	 */
	private int[] viewIds;
	/**
	 * Keyed by user id, so toggling the same user twice removes it again and one user can't be
	 * selected twice.
	 */
	private Map<Long, User> selectedUsers;
	private boolean checkMode = false;
	private SelectionListener listener;

	public CheckableUserAdapter(Context context, int layoutId, int[] viewIds, List<User> users) {
		super(context, layoutId, users);
		this.context = context;
		this.itemLayoutId = layoutId;
		this.viewIds = viewIds;
		this.users = users;
		this.inflater = LayoutInflater.from(this.context);
		this.selectedUsers = new HashMap<Long, User>();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view without a tag is inflated afresh, because the holder is read back from
		// the tag just below.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(itemLayoutId, parent, false);
			UserViewHolder holder = new UserViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(viewIds[0]);
			holder.avatar = (NetImageView) view.findViewById(viewIds[1]);
			holder.nameView = (TextView) view.findViewById(viewIds[2]);
			view.setTag(holder);
		}
		final UserViewHolder holder = (UserViewHolder) view.getTag();
		final User user = users.get(position);
		bindView(holder, user);
		return view;
	}

	private void bindView(UserViewHolder holder, User user) {
		// Checked state is recomputed on every bind, so a recycled row never keeps the previous
		// row's state.
		holder.checkBox.setChecked(selectedUsers.containsKey(user.getUserId()));
		// The checkbox shows only in check mode, and never for the user whose id equals
		// getTokenTime(), the same user that gets header group 2.
		holder.checkBox.setVisibility(checkMode && user.getUserId() != AccountSession.getInstance().getTokenTime() ? View.VISIBLE
				: View.GONE);
		ImageLoader.displayImage(holder.avatar, user.getProfileDefaultImageUrl());
		// For example, screen name "Lin" with remark "Ann" shows "Lin(Ann)", and an empty remark
		// shows just "Lin".
		if (TextFormatter.isEmpty(user.getRemark())) {
			holder.nameView.setText(user.getScreenName());
		} else {
			holder.nameView.setText(String.format("%s(%s)", user.getScreenName(), user.getRemark()));
		}
	}

	public void toggleSelection(int position) {
		User user = getItem(position);
		if (selectedUsers.containsKey(user.getUserId())) {
			selectedUsers.remove(user.getUserId());
		} else {
			selectedUsers.put(user.getUserId(), user);
		}
		// Refresh so that visible rows rebind with the new checked state.
		notifyDataSetChanged();
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.common_default_section_header, viewGroup, false);
			view.setTag(AlphabetIndexUserAdapter.SectionHeaderHolder.create(view));
		}
		AlphabetIndexUserAdapter.SectionHeaderHolder headerHolder = (AlphabetIndexUserAdapter.SectionHeaderHolder) view.getTag();
		headerHolder.headerText.setText("aaa");
		// Mirrors getHeaderId: id 2 gives the myself title, 0 the not-followed title and 1 the
		// followed title, so the two methods must change together.
		if (users.get(position).getUserId() == AccountSession.getInstance().getTokenTime()) {
			headerHolder.headerText.setText(context.getString(R.string.myself));
		} else if (!users.get(position).isFollowing()) {
			headerHolder.headerText.setText(context.getString(R.string.im_not_follow));
		} else {
			headerHolder.headerText.setText(context.getString(R.string.im_already_followed));
		}
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Header ids: 2 for the matching user, 1 for followed users and 0 otherwise. Rows that
		// share an id share one header.
		if (users.get(position).getUserId() == AccountSession.getInstance().getTokenTime())
			return 2;
		return users.get(position).isFollowing() ? 1 : 0;
	}

	public boolean getCheckMode() {
		return this.checkMode;
	}

	public void setCheckMode(boolean checkMode) {
		this.checkMode = checkMode;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public List<User> getSelectedUsers() {
		// Returns a new list, so callers and clearSelection can iterate it while the adapter's own
		// data changes.
		return new ArrayList<User>(selectedUsers.values());
	}

	public void clearSelection() {
		// Each selected user is also removed from the adapter's displayed list, not only
		// unchecked, before the map is emptied.
		for (User user: getSelectedUsers()) {
			this.remove(user);
		}
		selectedUsers.clear();
		notifyDataSetChanged();
	}

	private static class UserViewHolder {

		public NetImageView avatar;
		public TextView nameView;
		public CheckBox checkBox;
	}

	public interface SelectionListener {

	}
}
