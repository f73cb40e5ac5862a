/*
 * Holds the adjustable parameters of each chart indicator, with one group per indicator under the
 * JSON keys ma, boll, volume, amount, macd, kdj, rsi, wr, cci, bias and psy. Every group extends
 * BaseBean and owns a fixed set of ADIBean entries. Each entry is a name, an on/off int and an
 * integer value, and its defaults come from field initializers. Callers fetch a group through its
 * getter and walk its entries through getList, and most groups turn their current values into
 * bracketed text through getSettingString. Groups and entries are mutable and handed out by
 * reference, so a change made through one getter is seen by every holder of that object.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 算法详细对象
 */
@SuppressWarnings("unused")
public class AlgorithmDetailBean {
    /**
     * 均线
     */
    @SerializedName("ma")
    private MaBean maBean = new MaBean();
    /**
     * 布林线
     */
    @SerializedName("boll")
    private BollBean bollBean = new BollBean();
    /**
     * 成交量
     */
    @SerializedName("volume")
    private VolumeBean volumeBean = new VolumeBean();
    /**
     * 成交额
     */
    @SerializedName("amount")
    private AmountBean amountBean = new AmountBean();
    /**
     * MACD
     */
    @SerializedName("macd")
    private MacdBean macdBean = new MacdBean();
    /**
     * KDJ
     */
    @SerializedName("kdj")
    private KdjBean kdjBean = new KdjBean();
    /**
     * RSI
     */
    @SerializedName("rsi")
    private RsiBean rsiBean = new RsiBean();
    /**
     * WR
     */
    @SerializedName("wr")
    private WrBean wrBean = new WrBean();
    /**
     * CCI
     */
    @SerializedName("cci")
    private CciBean cciBean = new CciBean();
    /**
     * BIAS
     */
    @SerializedName("bias")
    private BiasBean biasBean = new BiasBean();
    /**
     * PSY
     */
    @SerializedName("psy")
    private PsyBean psyBean = new PsyBean();

    /**
     * These outer accessors hand out and replace whole groups. A setter stores the given object as
     * is, so after passing null the matching getter returns null.
     */
    public PsyBean getPsyBean() {
        return psyBean;
    }

    public void setPsyBean(PsyBean psyBean) {
        this.psyBean = psyBean;
    }


    public BiasBean getBiasBean() {
        return biasBean;
    }

    public void setBiasBean(BiasBean biasBean) {
        this.biasBean = biasBean;
    }

    public CciBean getCciBean() {
        return cciBean;
    }

    public void setCciBean(CciBean cciBean) {
        this.cciBean = cciBean;
    }

    public WrBean getWrBean() {
        return wrBean;
    }

    public void setWrBean(WrBean wrBean) {
        this.wrBean = wrBean;
    }

    public RsiBean getRsiBean() {
        return rsiBean;
    }

    public void setRsiBean(RsiBean rsiBean) {
        this.rsiBean = rsiBean;
    }

    public KdjBean getKdjBean() {
        return kdjBean;
    }

    public void setKdjBean(KdjBean kdjBean) {
        this.kdjBean = kdjBean;
    }

    public MacdBean getMacdBean() {
        return macdBean;
    }

    public void setMacdBean(MacdBean macdBean) {
        this.macdBean = macdBean;
    }

    public AmountBean getAmountBean() {
        return amountBean;
    }

    public void setAmountBean(AmountBean amountBean) {
        this.amountBean = amountBean;
    }

    public VolumeBean getVolumeBean() {
        return volumeBean;
    }

    public void setVolumeBean(VolumeBean volumeBean) {
        this.volumeBean = volumeBean;
    }

    public MaBean getMaBean() {
        return maBean;
    }

    public void setMaBean(MaBean maBean) {
        this.maBean = maBean;
    }

    public BollBean getBollBean() {
        return bollBean;
    }

    public void setBollBean(BollBean bollBean) {
        this.bollBean = bollBean;
    }

    /**
     * 均线bean
     */
    public static class MaBean extends BaseBean {
        /**
         * Seven moving-average slots with values 5, 10, 20, 30, 60, 120 and 250. ma4, ma6 and ma7
         * start with onOff 0, so by default isOn reports only ma1, ma2, ma3 and ma5 as on.
         */
        private ADIBean ma1 = new ADIBean("ma1", 1, 5);
        private ADIBean ma2 = new ADIBean("ma2", 1, 10);
        private ADIBean ma3 = new ADIBean("ma3", 1, 20);
        private ADIBean ma4 = new ADIBean("ma4", 0, 30);
        private ADIBean ma5 = new ADIBean("ma5", 1, 60);
        private ADIBean ma6 = new ADIBean("ma6", 0, 120);
        private ADIBean ma7 = new ADIBean("ma7", 0, 250);

        @Override
        public List<ADIBean> getList() {
            // Builds a new list on every call, in ma1 to ma7 order. Changing the list does not
            // touch the bean, but the elements are the bean's own entry objects, so setValue or
            // setOnOff on them does. A slot set to null appears as a null element.
            List<ADIBean> list = new ArrayList<>();
            list.add(ma1);
            list.add(ma2);
            list.add(ma3);
            list.add(ma4);
            list.add(ma5);
            list.add(ma6);
            list.add(ma7);
            return list;
        }

        /**
         * The setters swap the slot object itself. getList reads the fields at call time, so a
         * replaced slot shows up in the next getList call.
         */
        public ADIBean getMa1() {
            return ma1;
        }

        public void setMa1(ADIBean ma1) {
            this.ma1 = ma1;
        }

        public ADIBean getMa2() {
            return ma2;
        }

        public void setMa2(ADIBean ma2) {
            this.ma2 = ma2;
        }

        public ADIBean getMa3() {
            return ma3;
        }

        public void setMa3(ADIBean ma3) {
            this.ma3 = ma3;
        }

        public ADIBean getMa4() {
            return ma4;
        }

        public void setMa4(ADIBean ma4) {
            this.ma4 = ma4;
        }

        public ADIBean getMa5() {
            return ma5;
        }

        public void setMa5(ADIBean ma5) {
            this.ma5 = ma5;
        }

        public ADIBean getMa6() {
            return ma6;
        }

        public void setMa6(ADIBean ma6) {
            this.ma6 = ma6;
        }

        public ADIBean getMa7() {
            return ma7;
        }

        public void setMa7(ADIBean ma7) {
            this.ma7 = ma7;
        }

        public boolean isOn(ADIBean bean) {
            // A null entry counts as off, and only an onOff of exactly 1 counts as on, so 0, 2 or
            // -1 all read as off.
            if (bean == null) return false;
            return bean.getOnOff() == 1;
        }

        @Override
        public String toString() {
            // Relies on string concatenation, so a null slot prints as null here instead of
            // throwing.
            return "MaBean{" +
                    "ma1=" + ma1 +
                    ", ma2=" + ma2 +
                    ", ma3=" + ma3 +
                    ", ma4=" + ma4 +
                    ", ma5=" + ma5 +
                    ", ma6=" + ma6 +
                    ", ma7=" + ma7 +
                    '}';
        }
    }

    /**
     * 布林线bean
     */
    public static class BollBean extends BaseBean {
        /**
         * Defaults are n = 20 and k = 2, both on, and getList returns them in n, k order.
         */
        private ADIBean n = new ADIBean("n", 1, 20);
        private ADIBean k = new ADIBean("k", 1, 2);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(n);
            list.add(k);
            return list;
        }

        public ADIBean getN() {
            return n;
        }

        public void setN(ADIBean n) {
            this.n = n;
        }

        public ADIBean getK() {
            return k;
        }

        public void setK(ADIBean k) {
            this.k = k;
        }

        public String getSettingString() {
            // Passes n.value and k.value as pattern arguments {0} and {1} without looking at
            // onOff. n and k must be non-null here, or the field read throws NullPointerException.
            return ChartUtils.format("({0},{1})", n.value, k.value);
        }

        @Override
        public String toString() {
            return "BollBean{" +
                    "n=" + n +
                    ", k=" + k +
                    '}';
        }
    }

    /**
     * 成交量bean
     */
    public static class VolumeBean extends BaseBean {
        /**
         * Two volume slots, v1 = 5 and v2 = 10, both on.
         */
        private ADIBean v1 = new ADIBean("v1", 1, 5);
        private ADIBean v2 = new ADIBean("v2", 1, 10);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(v1);
            list.add(v2);
            return list;
        }

        public ADIBean getV1() {
            return v1;
        }

        public void setV1(ADIBean v1) {
            this.v1 = v1;
        }

        public ADIBean getV2() {
            return v2;
        }

        public void setV2(ADIBean v2) {
            this.v2 = v2;
        }

        @Override
        public String toString() {
            return "VolumeBean{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    '}';
        }
    }

    /**
     * 成交额bean
     */
    public static class AmountBean extends BaseBean {
        /**
         * Two amount slots, a1 = 5 and a2 = 10, both on, listed as a1 then a2.
         */
        private ADIBean a1 = new ADIBean("a1", 1, 5);
        private ADIBean a2 = new ADIBean("a2", 1, 10);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(a1);
            list.add(a2);
            return list;
        }

        public ADIBean getA1() {
            return a1;
        }

        public void setA1(ADIBean a1) {
            this.a1 = a1;
        }

        public ADIBean getA2() {
            return a2;
        }

        public void setA2(ADIBean a2) {
            this.a2 = a2;
        }

        @Override
        public String toString() {
            return "AmountBean{" +
                    "a1=" + a1 +
                    ", a2=" + a2 +
                    '}';
        }
    }

    /**
     * macd bean
     */
    public static class MacdBean extends BaseBean {
        /**
         * Defaults are s = 12, l = 26 and m = 9, all on. getList and getSettingString both keep
         * the s, l, m order.
         */
        private ADIBean s = new ADIBean("s", 1, 12);
        private ADIBean l = new ADIBean("l", 1, 26);
        private ADIBean m = new ADIBean("m", 1, 9);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(s);
            list.add(l);
            list.add(m);
            return list;
        }

        public ADIBean getS() {
            return s;
        }

        public void setS(ADIBean s) {
            this.s = s;
        }

        public ADIBean getL() {
            return l;
        }

        public void setL(ADIBean l) {
            this.l = l;
        }

        public ADIBean getM() {
            return m;
        }

        public void setM(ADIBean m) {
            this.m = m;
        }

        public String getSettingString() {
            // Fills {0}, {1} and {2} with the s, l and m values in that order, whatever their
            // onOff. All three slots must be non-null.
            return ChartUtils.format("({0},{1},{2})", s.value, l.value, m.value);
        }

        @Override
        public String toString() {
            return "MacdBean{" +
                    "s=" + s +
                    ", l=" + l +
                    ", m=" + m +
                    '}';
        }
    }

    /**
     * kdj bean
     */
    public static class KdjBean extends BaseBean {
        /**
         * Defaults are n = 9, m1 = 3 and m2 = 3, all on.
         */
        private ADIBean n = new ADIBean("n", 1, 9);
        private ADIBean m1 = new ADIBean("m1", 1, 3);
        private ADIBean m2 = new ADIBean("m2", 1, 3);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(n);
            list.add(m1);
            list.add(m2);
            return list;
        }

        public ADIBean getN() {
            return n;
        }

        public void setN(ADIBean n) {
            this.n = n;
        }

        public ADIBean getM1() {
            return m1;
        }

        public void setM1(ADIBean m1) {
            this.m1 = m1;
        }

        public ADIBean getM2() {
            return m2;
        }

        public void setM2(ADIBean m2) {
            this.m2 = m2;
        }

        public String getSettingString() {
            // The pattern arguments follow the n, m1, m2 order, the same order getList uses.
            return ChartUtils.format("({0},{1},{2})", n.value, m1.value, m2.value);
        }

        @Override
        public String toString() {
            return "KdjBean{" +
                    "n=" + n +
                    ", m1=" + m1 +
                    ", m2=" + m2 +
                    '}';
        }
    }

    /**
     * rsi bean
     */
    public static class RsiBean extends BaseBean {
        /**
         * The Java field names drop the underscore, while SerializedName keeps the JSON keys
         * rsi_s, rsi_l and rsi_m, which also match each entry's name. Defaults are 6, 12 and 24.
         */
        @SerializedName("rsi_s")
        private ADIBean rsis = new ADIBean("rsi_s", 1, 6);
        @SerializedName("rsi_l")
        private ADIBean rsil = new ADIBean("rsi_l", 1, 12);
        @SerializedName("rsi_m")
        private ADIBean rsim = new ADIBean("rsi_m", 1, 24);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(rsis);
            list.add(rsil);
            list.add(rsim);
            return list;
        }

        public ADIBean getRsis() {
            return rsis;
        }

        public void setRsis(ADIBean rsis) {
            this.rsis = rsis;
        }

        public ADIBean getRsil() {
            return rsil;
        }

        public void setRsil(ADIBean rsil) {
            this.rsil = rsil;
        }

        public ADIBean getRsim() {
            return rsim;
        }

        public void setRsim(ADIBean rsim) {
            this.rsim = rsim;
        }

        public String getSettingString() {
            // The arguments follow the short, long, middle field order rsis, rsil, rsim, the same
            // order getList uses.
            return ChartUtils.format("({0},{1},{2})", rsis.value, rsil.value, rsim.value);
        }

        @Override
        public String toString() {
            return "RsiBean{" +
                    "rsis=" + rsis +
                    ", rsil=" + rsil +
                    ", rsim=" + rsim +
                    '}';
        }
    }

    /**
     * wr bean
     */
    public static class WrBean extends BaseBean {
        /**
         * The JSON keys wr_s and wr_l map onto the fields wrs and wrl, with defaults 6 and 10.
         */
        @SerializedName("wr_s")
        private ADIBean wrs = new ADIBean("wr_s", 1, 6);
        @SerializedName("wr_l")
        private ADIBean wrl = new ADIBean("wr_l", 1, 10);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(wrs);
            list.add(wrl);
            return list;
        }

        public ADIBean getWrs() {
            return wrs;
        }

        public void setWrs(ADIBean wrs) {
            this.wrs = wrs;
        }

        public ADIBean getWrl() {
            return wrl;
        }

        public void setWrl(ADIBean wrl) {
            this.wrl = wrl;
        }

        public String getSettingString() {
            return ChartUtils.format("({0},{1})", wrs.value, wrl.value);
        }

        @Override
        public String toString() {
            return "WrBean{" +
                    "wrs=" + wrs +
                    ", wrl=" + wrl +
                    '}';
        }
    }

    /**
     * cci bean
     */
    public static class CciBean extends BaseBean {
        /**
         * Holds a single entry under JSON key cci_n with default 14, so getList returns a
         * one-element list.
         */
        @SerializedName("cci_n")
        private ADIBean ccin = new ADIBean("cci_n", 1, 14);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(ccin);
            return list;
        }

        public ADIBean getCcin() {
            return ccin;
        }

        public void setCcin(ADIBean ccin) {
            this.ccin = ccin;
        }

        public String getSettingString() {
            // Fills only {0}, with the ccin value.
            return ChartUtils.format("({0})", ccin.value);
        }

        @Override
        public String toString() {
            return "CciBean{" +
                    "ccin=" + ccin +
                    '}';
        }
    }

    /**
     * bias bean
     */
    public static class BiasBean extends BaseBean {
        /**
         * Defaults are b1 = 6, b2 = 12 and b3 = 24, all on.
         */
        private ADIBean b1 = new ADIBean("b1", 1, 6);
        private ADIBean b2 = new ADIBean("b2", 1, 12);
        private ADIBean b3 = new ADIBean("b3", 1, 24);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(b1);
            list.add(b2);
            list.add(b3);
            return list;
        }

        public ADIBean getB1() {
            return b1;
        }

        public void setB1(ADIBean b1) {
            this.b1 = b1;
        }

        public ADIBean getB2() {
            return b2;
        }

        public void setB2(ADIBean b2) {
            this.b2 = b2;
        }

        public ADIBean getB3() {
            return b3;
        }

        public void setB3(ADIBean b3) {
            this.b3 = b3;
        }

        public String getSettingString() {
            return ChartUtils.format("({0},{1},{2})", b1.value, b2.value, b3.value);
        }

        @Override
        public String toString() {
            return "BiasBean{" +
                    "b1=" + b1 +
                    ", b2=" + b2 +
                    ", b3=" + b3 +
                    '}';
        }
    }

    /**
     * Psy bean
     */
    public static class PsyBean extends BaseBean {
        /**
         * psy has no SerializedName, so its JSON key is the field name psy, while psyMa is read
         * from psy_ma. Defaults are 12 and 6.
         */
        private ADIBean psy = new ADIBean("psy", 1, 12);
        @SerializedName("psy_ma")
        private ADIBean psyMa = new ADIBean("psy_ma", 1, 6);

        @Override
        public List<ADIBean> getList() {
            List<ADIBean> list = new ArrayList<>();
            list.add(psy);
            list.add(psyMa);
            return list;
        }

        public ADIBean getPsy() {
            return psy;
        }

        public void setPsy(ADIBean psy) {
            this.psy = psy;
        }

        public ADIBean getPsyMa() {
            return psyMa;
        }

        public void setPsyMa(ADIBean psyMa) {
            this.psyMa = psyMa;
        }

        public String getSettingString() {
            return ChartUtils.format("({0},{1})", psy.value, psyMa.value);
        }

        @Override
        public String toString() {
            return "PsyBean{" +
                    "psy=" + psy +
                    ", psyMa=" + psyMa +
                    '}';
        }
    }

    /**
     * 指标参数对象
     */
    public static class ADIBean {
        /**
         * The constructor sets name to the same text as the JSON key of the slot the entry is
         * created for.
         */
        private String name;
        /**
         * 是否打开
         */
        @SerializedName("on_off")
        private int onOff;
        /**
         * This is the integer that the getSettingString methods print. No range is checked here,
         * so 0 or negative values are stored as given.
         */
        private int value;

        /**
         * There is no no-arg constructor, so each group builds its default entries through this
         * one.
         */
        public ADIBean(String name, int onOff, int value) {
            this.name = name;
            this.onOff = onOff;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ADIBean{" +
                    "name='" + name + '\'' +
                    ", onOff=" + onOff +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Shared base of every indicator group. update_time and type carry no SerializedName, so their
     * JSON keys are the field names themselves. Both fields are package-private.
     */
    public static abstract class BaseBean {
        /**
         * 修改时间
         */
        long update_time;
        String type;

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Each subclass returns its entries in a fixed declaration order, building a new list per
         * call.
         */
        public abstract List<ADIBean> getList();
    }

}
