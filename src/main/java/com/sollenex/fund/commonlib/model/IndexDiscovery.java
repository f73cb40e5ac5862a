/*
 * Represents one entry of the discovery page: a type code plus a raw JSON item, which
 * processDataByType parses into the one typed field that matches the type. Each parse builds its
 * own Gson with the lower-case-with-underscores naming policy, so a Java field such as coverImg is
 * read from the JSON key cover_img and fdCode from fd_code. Several type codes share the Fund
 * target, and types without a case report failure. The nested classes are the parse targets;
 * ItemTopic and its own Fund are also Parcelable.
 */
package com.sollenex.fund.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.logging.core.Logger;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * 发现页投顾页的数据
 */
public class IndexDiscovery {

    //定投计划的类型
    public final static int PLAN_TYPE_TOPIC = 0;
    public final static int PLAN_TYPE_DOUNIU = 1;
    public final static int PLAN_TYPE_SLEEP = 2;

    //发现页
    public final static String TYPE_TOPIC_HEAD = "topic_header";     //投资头条标题
    /**
     * Type codes mix numeric strings and words and are matched by String.equals in the switch
     * below, so case and spacing must match exactly.
     */
    public final static String TYPE_SINGE_IMAGE = "3";   // 投资中心头条 && 投顾页头条
    public final static String TYPE_FUND_TOPIC = "22";//推荐玩法
    /**
     * Neither this code nor TYPE_PLAN_HEADER has a case in processDataByType, so entries with
     * either type make it return false.
     */
    public final static String TYPE_CASH = "mf";  //现金管理
    public final static String TYPE_XJB = "15";   //现金宝
    public final static String TYPE_LICAI = "licai";  //固收专区
    //发现页主题区
    public final static String TYPE_PLAN_HEADER = "plan_header"; //定投计划标题
    public final static String TYPE_PLAN = "21"; //定投计划
    public final static String TYPE_FUND = "10";    //指数基金
    public final static String TYPE_PLAN_MONO = "23";  //定投观察，一项数据


    /**
     * Decides which parse runs; a null type makes the string switch throw NullPointerException,
     * which processDataByType catches and turns into false.
     */
    public String type;
    public JsonElement item;

    public ItemTopic topic;
    public SingleImageItem singleImageItem;
    public PlanItem plan;
    public PlanMono planMono;
    public Fund fund;
    /**
     * processDataByType never fills this field, not even for TYPE_TOPIC_HEAD.
     */
    public TopicsHeader topicsHeader;

    /**
     * Returns true when the type is known and parsing did not throw, and false otherwise. Any
     * parse error, such as a malformed item, a non-array item for the single-image type or an
     * empty array, is logged and gives false, leaving the other parsed fields as they were.
     * TYPE_TOPIC_HEAD returns true without parsing anything.
     */
    public boolean processDataByType() {
        try {
            switch (type) {
                case TYPE_TOPIC_HEAD: {
                    break;
                }
                case TYPE_SINGE_IMAGE: {
                    singleImageItem = getItemAsSingleImage();
                    break;
                }
                case TYPE_FUND_TOPIC: {
                    topic = getItemAsTopic();
                    break;
                }
                case TYPE_PLAN: {
                    plan = getItemAsPlan();
                    break;
                }
                case TYPE_PLAN_MONO: {
                    planMono = getItemAsPlanMono();
                    break;
                }
                // TYPE_FUND, TYPE_XJB and TYPE_LICAI all fill the same fund field, so a caller
                // must read type to tell them apart.
                case TYPE_FUND: {
                    fund = getItemAsFund();
                    break;
                }
                case TYPE_XJB: {
                    fund = getItemAsFund();
                    break;
                }
                case TYPE_LICAI: {
                    fund = getItemAsFund();
                    break;
                }
                default: {
                    return false;
                }
            }
        } catch (Exception e){
            Logger.logException(e);
            return false;
        }

        return true;
    }

    private ItemTopic getItemAsTopic() {
        // With this policy the JSON key sub_title fills subTitle and img_x fills imgX; keys with
        // no matching field are ignored.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return  gson.fromJson(item, ItemTopic.class);
    }

    private SingleImageItem getItemAsSingleImage(){
        Logger.log("item=" + item.toString());
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        SingleImageItem[] ret = gson.fromJson(item.getAsJsonArray(), SingleImageItem[].class);
        // Only the first array element is kept; an empty array throws
        // ArrayIndexOutOfBoundsException, which the caller catches.
        return ret[0];
    }

    private PlanItem getItemAsPlan(){
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return  gson.fromJson(item, PlanItem.class);
    }

    private PlanMono getItemAsPlanMono(){
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return  gson.fromJson(item, PlanMono.class);
    }

    private Fund getItemAsFund(){
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return  gson.fromJson(item, Fund.class);
    }

    public static class TopicsHeader {
        public List<com.sollenex.fund.commonlib.model.Hotbar> hotbars;
        public IndexWrap.ImageWrapper hotbarImage;
        public List<com.sollenex.fund.commonlib.model.Banner> banners;
    }

    /**
     * Parse target for TYPE_FUND_TOPIC. Fields given initial values keep them when the JSON lacks
     * the key, since Gson builds the object through the no-argument constructor.
     */
    public static class ItemTopic implements Parcelable {
        public String title = "";
        public String subTitle="";
        public String coverImg;
        public String type;
        public String detail="";
        public String detailUrl;
        public String desc="";
        public int joinCount=0;
        public String id;
        public String videoUrl;
        public long createdAt=0;
        public boolean isAnimImg=false;

        public int imgX;//动画图片X轴的值
        public int imgY;
        public int imgWidth;
        public int imgHeight;

        /**
         * Inside ItemTopic the name Fund means the nested ItemTopic.Fund, not IndexDiscovery.Fund,
         * because the member class shadows the outer one.
         */
        public List<Fund> funds;

        /**
         * Parcelable, unlike IndexDiscovery.Fund, so a topic's fund list can travel in a Parcel;
         * its constructor reads the strings and the status int in the order writeToParcel writes
         * them.
         */
        public static class Fund implements Parcelable{
            public String fdName;
            public String fdCode;
            public String yield;
            public String yieldName="";
            public String sales="";
            public String deadline="";
            public String tips="";
            public String fType;
            public int fdStatus;
            public String elementA;
            public String elementB;
            public String elementC;
            public String days;

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(fdName);
                parcel.writeString(fdCode);
                parcel.writeString(yield);
                parcel.writeString(yieldName);
                parcel.writeString(sales);
                parcel.writeString(deadline);
                parcel.writeString(tips);
                parcel.writeString(fType);
                parcel.writeInt(fdStatus);
                parcel.writeString(elementA);
                parcel.writeString(elementB);
                parcel.writeString(elementC);
                parcel.writeString(days);
            }

            @Override
            public int describeContents() {
                return 0;
            }
            public Fund() {
            }
            protected Fund(Parcel in) {
                fdName = in.readString();
                fdCode = in.readString();
                yield = in.readString();
                yieldName = in.readString();
                sales = in.readString();
                deadline = in.readString();
                tips = in.readString();
                fType = in.readString();
                fdStatus = in.readInt();
                elementA = in.readString();
                elementB = in.readString();
                elementC = in.readString();
                days = in.readString();
            }

            public static final Creator<Fund> CREATOR = new Creator<Fund>() {
                @Override
                public Fund createFromParcel(Parcel in) {
                    return new Fund(in);
                }

                @Override
                public Fund[] newArray(int size) {
                    return new Fund[size];
                }
            };
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeString(subTitle);
            parcel.writeString(coverImg);
            parcel.writeString(type);
            parcel.writeString(detail);
            parcel.writeString(detailUrl);
            parcel.writeString(desc);
            parcel.writeInt(joinCount);
            parcel.writeString(id);
            parcel.writeString(videoUrl);
            parcel.writeLong(createdAt);
            // The flag travels as one byte, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
            parcel.writeByte((byte) (isAnimImg ? 1 : 0));
            parcel.writeInt(imgX);
            parcel.writeInt(imgY);
            parcel.writeInt(imgWidth);
            parcel.writeInt(imgHeight);
            // A null funds list is written as -1 and reads back as null; each element is written
            // by its own writeToParcel and rebuilt with Fund.CREATOR.
            parcel.writeTypedList(funds);

        }

        @Override
        public int describeContents() {
            return 0;
        }
        public ItemTopic() {
        }
        protected ItemTopic(Parcel in) {
            title = in.readString();
            subTitle = in.readString();
            coverImg = in.readString();
            type = in.readString();
            detail = in.readString();
            detailUrl = in.readString();
            desc = in.readString();
            joinCount = in.readInt();
            id = in.readString();
            videoUrl = in.readString();
            createdAt = in.readLong();
            isAnimImg = in.readByte() != 0;
            imgX = in.readInt();
            imgY = in.readInt();
            imgWidth = in.readInt();
            imgHeight = in.readInt();
            funds = in.createTypedArrayList(Fund.CREATOR);
        }

        public static final Creator<ItemTopic> CREATOR = new Creator<ItemTopic>() {
            @Override
            public ItemTopic createFromParcel(Parcel in) {
                return new ItemTopic(in);
            }

            @Override
            public ItemTopic[] newArray(int size) {
                return new ItemTopic[size];
            }
        };
    }

    /**
     * Shared parse target for TYPE_FUND, TYPE_XJB and TYPE_LICAI; tagsList comes from the JSON key
     * tags_list.
     */
    public static class Fund{
        public String fdName="";
        public String fdCode;
        public String yield;
        public String yieldName="";
        public Tag[] tagsList;
        public String tips="";
        public String sales="";//销量

        public static class Tag{
            public String name="";
            public String category;
        }
    }
    public static class PlanItem{
        public String planName="";
        public String planCode;
        public String yield;
        public String yieldName="";
        public String sales="0";
        public String tips="";
        /**
         * Refers to IndexDiscovery.Fund.Tag, because PlanItem sits outside ItemTopic and sees the
         * outer Fund.
         */
        public Fund.Tag[] tagsList;
    }

    public static class PlanMono{
        public String news="";
    }

    /**
     * Built from the first element of a JSON array, reading the keys url and cover_img.
     */
    public static class SingleImageItem{
        public String url;
        public String coverImg;
    }
}
