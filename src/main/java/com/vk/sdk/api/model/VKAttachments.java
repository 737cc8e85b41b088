/*
 * Holds a list of typed API attachments and converts it to and from JSON, a comma-joined string,
 * and an Android Parcel. JSON entries go through the private parser, which reads each object's
 * "type" and parses the nested object stored under that same key into the matching model class;
 * fill hands that parser to the base list. Parceling writes the count, then a type string and the
 * parcelable for each item, and the Parcel constructor reads them back in that order, using the
 * type string to choose the class.
 */
package com.vk.sdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.sdk.util.VKStringJoiner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model represents attachments of api requests
 */
public class VKAttachments extends VKList<VKAttachments.VKApiAttachment> implements Parcelable {

    public VKAttachments() {
    }

    /**
     * Represents method for joining attachments to the one string
     *
     * @return joined string divided by ","
     */
    public String toAttachmentsString() {
        // Each element supplies its own text through toAttachmentString, in iteration order; for
        // items a and b the result is a's text, a comma, then b's text.
        ArrayList<CharSequence> attachments = new ArrayList<>();
        for (VKApiAttachment a : this) {
            attachments.add(a.toAttachmentString());
        }
        return VKStringJoiner.join(attachments, ",");
    }

    /**
     * Maps one JSON attachment to a model object; a missing or unrecognised "type" matches no
     * branch, so the method returns null for that entry.
     */
    private final VKList.Parser<VKApiAttachment> attachmentParser = new VKList.Parser<VKApiAttachment>() {
        @Override
        public VKApiAttachment parseObject(JSONObject from) throws JSONException {
            String type = from.optString("type");
            VKApiAttachment entry = null;
            if ("photo".equals(type)) {
                // The payload sits under a key equal to the type name, as in
                // {"type":"photo","photo":{...}}; getJSONObject throws JSONException if that key
                // is absent.
                entry = new VKApiPhoto().parse(from.getJSONObject("photo"));
            } else if ("video".equals(type)) {
                entry = new VKApiVideo().parse(from.getJSONObject("video"));
            } else if ("audio".equals(type)) {
                entry = new VKApiAudio().parse(from.getJSONObject("audio"));
            } else if ("doc".equals(type)) {
                entry = new VKApiDocument().parse(from.getJSONObject("doc"));
            } else if ("wall".equals(type)) {
                entry = new VKApiPost().parse(from.getJSONObject("wall"));
            } else if ("posted_photo".equals(type)) {
                entry = new VKApiPostedPhoto().parse(from.getJSONObject("posted_photo"));
            } else if ("link".equals(type)) {
                entry = new VKApiLink().parse(from.getJSONObject("link"));
            } else if ("note".equals(type)) {
                entry = new VKApiNote().parse(from.getJSONObject("note"));
            } else if ("app".equals(type)) {
                entry = new VKApiApplicationContent().parse(from.getJSONObject("app"));
            } else if ("poll".equals(type)) {
                entry = new VKApiPoll().parse(from.getJSONObject("poll"));
            } else if ("page".equals(type)) {
                entry = new VKApiWikiPage().parse(from.getJSONObject("page"));
            } else if ("album".equals(type)) {
                entry = new VKApiPhotoAlbum().parse(from.getJSONObject("album"));
            }
            return entry;
        }
    };

    /**
     * Delegates to the base list with the type-dispatching parser, so callers pass the raw JSON
     * array of attachments.
     */
    public void fill(JSONArray from) {
        super.fill(from, attachmentParser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the layout produced by writeToParcel: an int count, then for each item a type string
     * followed by the parcelable body.
     */
    public VKAttachments(Parcel in) {
        // getCount
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String param = in.readString();
            Class c = null;
            if ("photo".equals(param)) {
                c = VKApiPhoto.class;
            } else if ("video".equals(param)) {
                c = VKApiVideo.class;
            } else if ("audio".equals(param)) {
                c = VKApiAudio.class;
            } else if ("doc".equals(param)) {
                c = VKApiDocument.class;
            } else if ("wall".equals(param)) {
                c = VKApiPost.class;
            } else if ("posted_photo".equals(param)) {
                c = VKApiPostedPhoto.class;
            } else if ("link".equals(param)) {
                c = VKApiLink.class;
            } else if ("note".equals(param)) {
                c = VKApiNote.class;
            } else if ("app".equals(param)) {
                c = VKApiApplicationContent.class;
            } else if ("poll".equals(param)) {
                c = VKApiPoll.class;
            } else if ("page".equals(param)) {
                c = VKApiWikiPage.class;
            } else if ("album".equals(param)) {
                c = VKApiPhotoAlbum.class;
            } else {
                continue;
            }
            // The chosen model's class loader lets readParcelable locate that class's creator.
            Object obj = in.readParcelable(c.getClassLoader());
            add((VKApiAttachment)obj);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the constructor's read order: count first, then type and body per
        // item.
        out.writeInt(size());
        for (VKApiAttachment a : this) {
            out.writeString(a.getType());
            out.writeParcelable(a, 0);
        }
    }

    /**
     * Android looks up this static field to rebuild instances; it goes through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<VKAttachments> CREATOR = new Creator<VKAttachments>() {
        @Override
        public VKAttachments[] newArray(int size) {
            return new VKAttachments[size];
        }

        @Override
        public VKAttachments createFromParcel(Parcel source) {
            return new VKAttachments(source);
        }
    };

    /**
     * Base for every attachment model: toAttachmentString supplies each item's text for
     * toAttachmentsString, and getType supplies the key written before each item when parceling.
     */
    public static abstract class VKApiAttachment extends VKApiModel implements Identifiable  {

        public abstract CharSequence toAttachmentString();

        public abstract String getType();
    }
}
