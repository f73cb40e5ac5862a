/*
 * Backs a list of portfolio groups. A row shows either a plain name that cannot take focus, or,
 * when the group's mIsDelete flag is set, an editable name field with a delete icon. In an
 * editable row, edits pass from the row's TextWatcher through a reserved-keyword check and a
 * length check to GroupEditListener.renameGroup, and delete taps go to deleteGroup. The adapter
 * does not change the list itself for either action. Insertable and Swappable change the shared
 * groups list directly. focusedPosition is the one piece of state shared across rows: it lets a
 * redraw put focus back in the last tapped field.
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stockmodule.view.MaxLengthInputFilter;

import java.util.Arrays;
import java.util.List;

/**
 * this adapter is to manage groups in group list
 */

public class ManageGroupAdapter extends BaseAdapter implements Insertable<BaseGroupInfo>, Swappable {

  /**
   * Names a group may not be renamed to. The rename check tests the typed text upper-cased and
   * lower-cased, so "all" and "All" both match "ALL".
   */
  private static final String[] filterKeywords = {"全部","只看沪深","只看港股","只看美股","沪深","港股","美股","特别关注","港股窝轮","美股期权","持仓",
      "滬深","特別關注","港股窩輪","美股期權","持倉",
      "ALL","CN","HK","US","WARRANTS","OPTIONS","POSITION"};
  /**
   * Held by reference: add and swapItems change the caller's list, and positions passed to the
   * listener index into it. It is null until setGroups is called, and getCount then reports zero.
   */
  private List<BaseGroupInfo> groups;
  private LayoutInflater inflater;
  private Context context;
  private GroupEditListener editListener;
  private boolean readOnly = false;

  /**
   * Position of the row whose name field was last tapped, or -1. Each bind of an editable row
   * reads it to restore focus after the list redraws.
   */
  private int focusedPosition = -1;

  public ManageGroupAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
   */
  public void setGroups(List<BaseGroupInfo> groups) {
    this.groups = groups;
  }

  public void setGroupEditListener(GroupEditListener listener) {
    editListener = listener;
  }

  @Override
  public int getCount() {
    return groups != null ? groups.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns null only for an unset or empty list. On a non-empty list, an out-of-range position
    // goes straight to List.get.
    return groups != null && groups.size() > 0 ? groups.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // For a position in range, the id is the group's hashCode, so the id follows the object rather
    // than its row. Otherwise the id is 0.
    return groups != null && groups.size() > position ?
        (position >= 0 && position < groups.size() ? groups.get(position).hashCode() : position) : 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (null == convertView) {
      convertView = inflater
          .inflate(R.layout.portfolio_common_manage_group_item, parent, false);
      GroupItemHolder holder = new GroupItemHolder();
      holder.optIcon = (ImageView) convertView.findViewById(R.id.group_opt);
      holder.nameEdit = (EditText) convertView.findViewById(R.id.group_edit_text);
      holder.switchButton = (SwitchButton) convertView.findViewById(R.id.switch_button);

      convertView.setTag(holder);
    }
    final GroupItemHolder holder = (GroupItemHolder) convertView.getTag();
    final BaseGroupInfo info = groups.get(position);

    // the recycled view may still carry the watcher of another row
    if (holder.optIcon.getTag() != null && holder.optIcon.getTag() instanceof TextWatcher) {
      // The previous row's watcher must be detached before the setText below. That watcher
      // compares the text against the old name still held in nameEdit's tag, so setText would make
      // it rename the old position to this row's name.
      holder.nameEdit.removeTextChangedListener((TextWatcher) holder.optIcon.getTag());
      holder.nameEdit.setOnTouchListener(null);
    }

    holder.nameEdit.setText(info.mName);
    // The tag holds the last accepted name. The watcher acts only when the text differs from it,
    // so typing the current name again does nothing.
    holder.nameEdit.setTag(info.mName);

    if (info.mIsDelete) {
      holder.nameEdit.setFocusableInTouchMode(true);
      holder.nameEdit.setFocusable(true);

      View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // Records the row on finger-up. Returning false lets the EditText still handle the
            // touch and take focus.
            focusedPosition = position;
          }
          return false;
        }
      };
      TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          if (editListener == null) {
            return;
          }
          String newName = s.toString();
          // Example: the tag is "Tech" and the user types "Tech2". That name is not reserved and
          // is within 16, so renameGroup(position, "Tech2") runs and the tag becomes "Tech2". A
          // rejected name leaves the tag unchanged, so the next keystroke is checked again.
          if (!newName.equals(holder.nameEdit.getTag().toString())) {
            List<String> filterWords = Arrays.asList(filterKeywords);
            if (filterWords.contains(newName.toUpperCase()) || filterWords.contains(newName.toLowerCase())) {
              ErrorNotifier.showToast(R.string.portfolio_manage_group_duplicate);
            } else {
              // If TextLengthUtils measures the name as over 16, a toast is shown and the rename
              // is skipped. The text stays on screen but is not passed to the listener.
              if (TextLengthUtils.getTextLength(newName) > 16) {
                ErrorNotifier.showToast(R.string.portfolio_manage_group_name_too_long);
                return;
              }
              editListener.renameGroup(position, newName);
              holder.nameEdit.setTag(newName);
            }
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      };
      holder.nameEdit.addTextChangedListener(watcher);
      // Stored on the icon so the next bind of this recycled view can find and detach it.
      holder.optIcon.setTag(watcher);

      MaxLengthInputFilter filter = new MaxLengthInputFilter(16);
      // Caps typed input at 16 through MaxLengthInputFilter, alongside the watcher's own length
      // check.
      holder.nameEdit.setFilters(new InputFilter[]{filter});


      holder.nameEdit.setOnTouchListener(touchListener);


      // After a redraw, gives focus back to the last tapped row and puts the caret after the last
      // character.
      if (focusedPosition != -1 && focusedPosition == position) {
        holder.nameEdit.requestFocus();
        holder.nameEdit.setSelection(holder.nameEdit.getText().toString().length());
      }

      holder.optIcon.setImageResource(R.drawable.stock_module_ic_portfolio_delete);
      holder.optIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (editListener != null) {
            // Hides the soft keyboard before passing the delete to the listener.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            editListener.deleteGroup(position);
          }
        }
      });
      holder.switchButton.setVisibility(View.INVISIBLE);
    } else {
      // The switch stays hidden in every non-editable case.
      if (readOnly) {
        holder.switchButton.setVisibility(View.INVISIBLE);
      } else {
        if ("全部".equals(info.mName)) {
          holder.switchButton.setVisibility(View.INVISIBLE);
        } else {
          holder.switchButton.setVisibility(View.INVISIBLE);
        }
      }
      holder.optIcon.setImageResource(R.drawable.transparent);
      holder.optIcon.setOnClickListener(null);
      // Rows that cannot take focus do not open the keyboard when tapped.
      holder.nameEdit.setFocusableInTouchMode(false);
      holder.nameEdit.setFocusable(false);
    }
    return convertView;
  }

  @Override
  public void add(int newPosition, @NonNull BaseGroupInfo item) {
    // Inserts into the shared list and redraws. newPosition must be between 0 and size.
    groups.add(newPosition, item);
    notifyDataSetChanged();
  }

  @Override
  public void swapItems(int originalPosition, int newPosition) {
    // Negative positions are ignored, and upper bounds are left to List.get and List.set. set
    // returns the item it displaces. Example: [A,B,C] swapped 0 and 2 runs set(0,C), which returns
    // A, then set(2,A), giving [C,B,A].
    if(originalPosition>=0&&newPosition>=0){
      BaseGroupInfo item = groups.set(originalPosition, groups.get(newPosition));
      notifyDataSetChanged();
      groups.set(newPosition, item);
    }

  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  /**
   * Per-row view cache. optIcon's tag also carries the row's current TextWatcher.
   */
  private class GroupItemHolder {

    ImageView optIcon;

    EditText nameEdit;

    SwitchButton switchButton;
  }

  /**
   * Receives positions into the groups list. The adapter calls it only from rows whose mIsDelete
   * flag is set.
   */
  public interface GroupEditListener {

    void deleteGroup(int index);

    void renameGroup(int index, String newName);
  }

}
