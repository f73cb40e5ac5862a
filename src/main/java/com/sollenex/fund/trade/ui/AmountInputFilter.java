/*
 * Limits what can be typed into an amount field to digits with at most one decimal point, at most
 * two decimals, and a value no larger than maxValue. For each edit, filter rebuilds the text that
 * remains around the replaced range. It then checks the incoming characters against the digit or
 * decimal pattern, and checks the combined number against the bound. Returning the replaced span
 * of dest rejects the edit, while returning null accepts source unchanged.
 */
package com.sollenex.fund.trade.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.logging.core.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {

   /**
    * Upper bound for the parsed result; it is public and not final, so callers may change it after
    * construction.
    */
   public  long maxValue=999999999;
    Pattern pattern=Pattern.compile("[0-9]*");
    /**
     * Allows one optional point, and is used only while the kept text has none, so a second point
     * is refused.
     */
    Pattern decimalPattern=Pattern.compile("[0-9]*\\.?[0-9]*");

    public AmountInputFilter() {

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
       // The text that stays: a selection being typed over is left out.
       String destStr=dest.toString().substring(0,dstart)+dest.toString().substring(dend);
        // An empty source is a deletion, and it is always accepted.
        if("".equals(source.toString())){
           return null;
        }
        Matcher matcher=pattern.matcher(source);
        if(destStr.contains(".")){
            if(!matcher.matches()){
                return dest.subSequence(dstart, dend);
            }
        }else{
            if(!decimalPattern.matcher(source).matches()){
                return dest.subSequence(dstart, dend);
            }
        }
        //判断输入金额是否大于最大值
        if(!source.toString().equals("")){
            double inNumber=0;
            try {
                // Appending source to the kept text treats the edit as typed at the end; "12" plus
                // "3" parses as 123. If parsing fails, inNumber stays 0 and passes the bound
                // check.
                inNumber=Double.parseDouble(destStr+source.toString());
            }catch (Exception e){
                Logger.d(e);
            }
            if(inNumber>maxValue){
                return dest.subSequence(dstart,dend);
            }else if(inNumber==maxValue && source.toString().equals(".")) {
                //已经输入最大值则不允许输入小数点
                return dest.subSequence(dstart, dend);
            }
        }
        if(destStr.contains(".")){
             // This counts digits already after the point. For "12.34" the point is at 2 and dstart
             // is 5, so 5 - 2 = 3 > 2 and a third decimal is rejected.
             if((dstart-destStr.indexOf("."))>2){
                // 下标从0开始
                // 小数点后最多2位
                return dest.subSequence(dstart, dend);
            }
        }

        return null;
    }

}
