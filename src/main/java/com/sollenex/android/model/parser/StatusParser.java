/*
 * Builds a Status from one status JSON object, copying each recognised key onto its setter only
 * when hasKeyAndValueNotNull accepts it, so absent keys leave the Status defaults untouched. A
 * nested user object goes to UserParser, and a nested retweeted_status is parsed recursively by a
 * fresh StatusParser. Three further image URLs are derived from the single firstImg URL by string
 * substitution. A JSONException from any typed getter propagates and discards the partly built
 * Status.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Status;
import com.sollenex.android.util.TimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends AbstractParser<Status> {

	@Override
	public Status parse(JSONObject json) throws JSONException {
		Status status = new Status();

		if (hasKeyAndValueNotNull(json, "id")) {
			status.setStatusId(json.getLong("id"));
		}
		if (hasKeyAndValueNotNull(json, "created_at")) {
			status.setCreatedAt(TimeFormatter.parseDate(json.getString("created_at")));
		}
		if (hasKeyAndValueNotNull(json, "title")) {
			status.setTitle(json.getString("title"));
		}
		if (hasKeyAndValueNotNull(json, "target")) {
			status.setTarget(json.getString("target"));
		}
		if (hasKeyAndValueNotNull(json, "text")) {
			status.setText(json.getString("text"));
		}
		if (hasKeyAndValueNotNull(json, "source")) {
			status.setSource(json.getString("source"));
		}
		if (hasKeyAndValueNotNull(json, "user_id")) {
			status.setUserId(json.getLong("user_id"));
		}
		if (hasKeyAndValueNotNull(json, "user")) {
			status.setUser((new UserParser()).parse(json.getJSONObject("user")));
		}
		if (hasKeyAndValueNotNull(json, "in_reply_to_status_id")) {
			status.setInReplyToStatusId(json.getLong("in_reply_to_status_id"));
		}
		if (hasKeyAndValueNotNull(json, "in_reply_to_user_id")) {
			status.setInReplyToUserId(json.getLong("in_reply_to_user_id"));
		}
		if (hasKeyAndValueNotNull(json, "in_reply_to_screen_name")) {
			status.setInReplyToScreenName(json.getString("in_reply_to_screen_name"));
		}
		if (hasKeyAndValueNotNull(json, "favorited")) {
			status.setFavorited(json.getBoolean("favorited"));
		}
		if (hasKeyAndValueNotNull(json, "truncated")) {
			status.setTruncated(json.getBoolean("truncated"));
		}

		// Geo
		if (hasKeyAndValueNotNull(json, "geo")) {
			// The coordinates array is read as [longitude, latitude]: index 0 goes to longitude
			// and index 1 to latitude, and an array of any other length leaves both unset.
			JSONObject geo = json.getJSONObject("geo");
			if(geo != null){
				JSONArray coords = geo.getJSONArray("coordinates");
				if(coords.length() == 2 ){
					status.setLongitude(coords.getDouble(0));
					status.setLatitude(coords.getDouble(1));
				}
			}
		}

		// Only the thumbnail URL arrives, and the other three are made by swapping its size
		// marker: a URL ending "p!thumb.jpg" yields "p!small.jpg", "p!custom.jpg" and
		// "p!Andthumb.jpg", while one ending "/thumb.jpg" yields "/medium.jpg", "/custom.jpg" and
		// "/Andthumb.jpg". String.replace changes every occurrence, and a URL with neither marker
		// leaves all three equal to the thumbnail.
		if (hasKeyAndValueNotNull(json, "firstImg")) {
			status.setThumbnailPic(json.getString("firstImg"));
			if (status.getThumbnailPic().contains("!thumb.")) {
				status.setBmiddlePic(status.getThumbnailPic().replace("!thumb.", "!small."));
				status.setOriginalPic(status.getThumbnailPic().replace("!thumb.", "!custom."));
				status.setAndthumbPic(status.getThumbnailPic().replace("!thumb.", "!Andthumb."));
			} else {
				status.setBmiddlePic(status.getThumbnailPic().replace("/thumb.", "/medium."));
				status.setOriginalPic(status.getThumbnailPic().replace("/thumb.", "/custom."));
				status.setAndthumbPic(status.getThumbnailPic().replace("/thumb.", "/Andthumb."));
			}
		}

		// The server's reply_count is stored as the comments count.
		if (hasKeyAndValueNotNull(json, "reply_count")) {
			status.setCommentsCount(json.getInt("reply_count"));
		}
		if (hasKeyAndValueNotNull(json, "retweet_count")) {
			status.setRetweetsCount(json.getInt("retweet_count"));
		}

		// Each nested level is parsed the same way, so the depth of the result follows the nesting
		// of the input.
		if (hasKeyAndValueNotNull(json, "retweeted_status")) {
			status.setRetweetedStatus((new StatusParser()).parse(json.getJSONObject("retweeted_status")));
		}

		if (hasKeyAndValueNotNull(json, "description")) {
			status.setDescription(json.getString("description"));
		}
		if (hasKeyAndValueNotNull(json, "blocked")) {
			status.setBlocked(json.getBoolean("blocked"));
		}
		if (hasKeyAndValueNotNull(json, "topic_title")) {
			status.setTopicTitle(json.getString("topic_title"));
		}
		if (hasKeyAndValueNotNull(json, "topic_desc")) {
			status.setTopicDesc(json.getString("topic_desc"));
		}
		return status;
	}

}
