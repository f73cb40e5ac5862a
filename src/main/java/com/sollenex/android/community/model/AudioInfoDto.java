/*
 * Describes one audio item, with every field marked @Expose for Gson and users mapped from the
 * JSON key "users". It also implements Parcelable by hand: writeToParcel and the parcel
 * constructor must visit the same fields in the same order, with the users list placed between
 * state and album_id. The three Date fields are not written to the parcel, so an instance rebuilt
 * from a parcel has null dates. change_color is a nullable Boolean encoded in one byte.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 *
 * 一条音频数据信息
 */
public class AudioInfoDto implements Parcelable {

  // 基础信息
  @Expose
  private long id;
  @Expose
  private String title;
  @Expose
  private String filename;
  @Expose
  private long duration;
  @Expose
  private int weight;
  @Expose
  private int state;
  @Expose
  private long album_id;
  @Expose
  private int media_size;
  @Expose
  private String lecturer_uids;
  @Expose
  private long play_count;
  @Expose
  private long operator_id;
  @Expose
  private Date published_at;
  @Expose
  private Date created_at;
  @Expose
  private Date updated_at;

  /**
   * Defaults to false, yet may be set to null; the parcel code keeps all three states.
   */
  @Expose
  private Boolean change_color = false;
  /**
   * Maps the JSON key "users" to this list; the parcel stores it through User.CREATOR.
   */
  @Expose
  @SerializedName("users")
  private ArrayList<User> users;

  @Expose
  private String image_text_url;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public long getAlbum_id() {
    return album_id;
  }

  public void setAlbum_id(long album_id) {
    this.album_id = album_id;
  }

  public int getMedia_size() {
    return media_size;
  }

  public void setMedia_size(int media_size) {
    this.media_size = media_size;
  }

  public String getLecturer_uids() {
    return lecturer_uids;
  }

  public void setLecturer_uids(String lecturer_uids) {
    this.lecturer_uids = lecturer_uids;
  }

  public long getPlay_count() {
    return play_count;
  }

  public void setPlay_count(long play_count) {
    this.play_count = play_count;
  }

  public long getOperator_id() {
    return operator_id;
  }

  public void setOperator_id(long operator_id) {
    this.operator_id = operator_id;
  }

  public Date getPublished_at() {
    return published_at;
  }

  public void setPublished_at(Date published_at) {
    this.published_at = published_at;
  }

  public Date getCreated_at() {
    return created_at;
  }

  public void setCreated_at(Date created_at) {
    this.created_at = created_at;
  }

  public Date getUpdated_at() {
    return updated_at;
  }

  public void setUpdated_at(Date updated_at) {
    this.updated_at = updated_at;
  }

  public Boolean getChange_color() {
    return  change_color;
  }

  public void setChange_color(Boolean change_color) {
    this.change_color = change_color;
  }

  public ArrayList<User> getUsers() {
    return users;
  }

  public void setUsers(ArrayList<User> users) {
    this.users = users;
  }

  public String getImage_text_url() { return image_text_url; }

  public void setImage_text_url(String image_text_url) {
    this.image_text_url = image_text_url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.title);
    dest.writeString(this.filename);
    dest.writeLong(this.duration);
    dest.writeInt(this.weight);
    dest.writeInt(this.state);
    // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
    // null.
    dest.writeTypedList(this.users);
    dest.writeLong(this.album_id);
    dest.writeInt(this.media_size);
    dest.writeString(this.lecturer_uids);
    dest.writeLong(this.play_count);
    dest.writeLong(this.operator_id);
    // Encodes the nullable Boolean as one byte: null writes 0, true writes 1 and false writes 2.
    dest.writeByte((byte) (this.change_color == null ? 0 : this.change_color ? 1 : 2));
    dest.writeString(this.image_text_url);
  }

  public AudioInfoDto() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel wrote them; the dates are not read and
   * stay null.
   */
  protected AudioInfoDto(Parcel in) {
    this.id = in.readLong();
    this.title = in.readString();
    this.filename = in.readString();
    this.duration = in.readLong();
    this.weight = in.readInt();
    this.state = in.readInt();
    this.users = in.createTypedArrayList(User.CREATOR);
    this.album_id = in.readLong();
    this.media_size = in.readInt();
    this.lecturer_uids = in.readString();
    this.play_count = in.readLong();
    this.operator_id = in.readLong();
    byte tmpChange_color = in.readByte();
    // A byte of 0 restores null, 1 restores true and 2 restores false.
    this.change_color = tmpChange_color == 0 ? null : tmpChange_color == 1;
    this.image_text_url = in.readString();
  }

  /**
   * The Parcelable factory, which rebuilds an instance through the protected parcel constructor.
   */
  public static final Creator<AudioInfoDto> CREATOR = new Creator<AudioInfoDto>() {
    @Override
    public AudioInfoDto createFromParcel(Parcel source) {
      return new AudioInfoDto(source);
    }

    @Override
    public AudioInfoDto[] newArray(int size) {
      return new AudioInfoDto[size];
    }
  };
}
