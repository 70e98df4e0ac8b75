/*
 * Checks and formats money strings and numbers. The three regex checks and isAmountForEdit each
 * compile a fresh pattern and match it against the whole input. The currency-aware checks take the
 * allowed number of decimals from Currency.getDefaultFractionDigits for the given code.
 * formatAmount sets up a new NumberFormat from the same currency data and calls isInteger to
 * decide on zero fill. While it formats, it swaps the JVM-wide default locale, which is the only
 * state shared beyond a single call.
 */
package au.com.jalvonex.androidcommonlibrary.string;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式化工具类
 */
public class FormattorUtil {
    private static final String TAG = "FormattorUtil" ;

    //验证邮件格式
    public static boolean isEmail(String input) {
        boolean result = false;
        do {
            // The do-while(false) lets break jump to the single return, so null input gives false.
            if(input == null) {
                break;
            }

            // The local part is runs of letters and digits, each optionally followed by one
            // separator character, and it must end on a letter or digit. Domain labels may hold
            // single inner hyphens, and the last label needs two or more letters.
            String verify = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern r = Pattern.compile(verify);
            Matcher m = r.matcher(input);
            result = m.matches();
        } while(false);

        return result;
    }

    //验证金额格式
    public static boolean isAmount(String input) {
        boolean result = false;
        do {
            if(input == null) {
                break;
            }

            // The integer part is either a lone 0 or starts with 1-9, so "012" fails. A dot must
            // be followed by at least one digit, so "1." fails, while "-0.5" and "12" match. Any
            // number of decimals is allowed.
            String verify = "^(-)?(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d)+)?$";
            Pattern r = Pattern.compile(verify);
            Matcher m = r.matcher(input);
            result = m.matches();
        } while(false);

        return result;
    }

    //验证金额格式
    public static boolean isAmount(String input, String currencyCode) {
        boolean result = false;
        do {
            if(input == null) {
                break;
            }

            // The decimal count is capped by the currency: with 2 default digits the quantifier is
            // {1,2}, so "1.25" matches and "1.255" fails. Currency.getInstance throws for a null
            // or unknown code.
            String verify = "^(-)?(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1," + Currency.getInstance(currencyCode).getDefaultFractionDigits() + "})?$";
            Pattern r = Pattern.compile(verify);
            Matcher m = r.matcher(input);
            result = m.matches();
        } while(false);

        return result;
    }

    //验证金额格式（输入时）
    public static boolean isAmountForEdit(String input, String currencyCode) {
        boolean result = false;
        do {
            if(input == null) {
                break;
            }

            String verify = "";
            // Partial entries must pass while the user types, so the integer part is optional and
            // the fraction may have zero digits. "", "-", "." and "1." all match. A currency with
            // no decimals gets the else pattern, which needs a whole integer, so "" and "-" fail.
            if(Currency.getInstance(currencyCode).getDefaultFractionDigits() > 0) {
                verify = "^(-)?(([1-9]{1}\\d*)|([0]{1}))?(\\.(\\d){0," + Currency.getInstance(currencyCode).getDefaultFractionDigits() + "})?$";
            } else {
                verify = "^(-)?(([1-9]{1}\\d*)|([0]{1}))$";
            }
            Pattern r = Pattern.compile(verify);
            Matcher m = r.matcher(input);
            result = m.matches();
        } while(false);

        return result;
    }

    //格式化金额
    public static String formatAmount(double amount, String currencyCode, boolean displayCurrencySymbol, boolean displayGroup, boolean displayLengthLimit, boolean displayZeroFill, Locale locale) {
        String result = null;
        
        do {
            // The default locale is replaced only when a locale is passed, and restored at the
            // end. With null, the current default is used and left alone.
            Locale locale_old = Locale.getDefault();
            Locale locale_use = locale;
            if(locale != null) {
                Locale.setDefault(locale);
            } else {
                locale_use = locale_old;
            }
        	
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat numberformat;
            // The locale decides layout and separators, and setCurrency makes the symbol and
            // default decimals follow currencyCode.
            if(displayCurrencySymbol) {
                numberformat = NumberFormat.getCurrencyInstance(locale_use);
                numberformat.setCurrency(currency);
            } else {
                numberformat = NumberFormat.getNumberInstance(locale_use);
            }
            
            numberformat.setGroupingUsed(displayGroup);
            // With 2 default digits: if the length limit is off, 5.0 gives "5.00". If the limit
            // and zero fill are on, 5.0 gives "5" and 5.5 gives "5.50". If the limit is on without
            // zero fill, 5.5 gives "5.5".
            if(displayLengthLimit) {
                if(displayZeroFill) {
                    if(isInteger(amount)) {
                        numberformat.setMinimumFractionDigits(0);
                    } else {
                        numberformat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
                    }
                } else {
                    numberformat.setMinimumFractionDigits(0);
                }
            } else {
                numberformat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            }
            // The maximum always comes from the currency, so 1.236 is rounded to "1.24" whatever
            // the flags.
            numberformat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            result = numberformat.format(amount);
            
            if(locale != null) {
                Locale.setDefault(locale_old);
            }
        } while(false);

        return result;
    }
    
    //格式化利率
    public static String formatInterestRate(double interestRate) {
        String result = null;

        do {
            // The default locale is used, with no grouping and 0 to 5 decimals, so trailing zeros
            // drop: 0.0425 gives "0.0425" and 1234.567891 gives "1234.56789".
            NumberFormat numFmt = NumberFormat.getNumberInstance();
            numFmt.setGroupingUsed(false);
            numFmt.setMinimumFractionDigits(0);
            numFmt.setMaximumFractionDigits(5);
            result = numFmt.format(interestRate);
        } while (false);

        return result;
    }

    //判断是否是整数
    private static boolean isInteger(double input) {
        boolean result = false;

        do {
            // Math.rint returns the nearest whole value, so the equality holds only for whole
            // numbers: 3.0 gives true and 3.5 gives false. NaN never equals itself, so it gives
            // false.
            if (input == Math.rint(input)) {
                result = true;
            }
        } while (false);

        return result;
    }
}
