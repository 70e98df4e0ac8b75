/*
 * Parses an amount string into an AmountValidationResult. Three flags allow empty, zero and
 * negative input. The parsed value is returned even when the result is invalid.
 */
package au.com.jalvonex.androidcommonlibrary.string;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

/**
 * 验证工具类
 */
public class ValidationUtil {
    //验证金额
    public static AmountValidationResult isAmount(String sAmount, boolean bEmptyValidate, boolean bZeroValidate, boolean bNegativeValidate) {
    	AmountValidationResult _result = new AmountValidationResult();
    	
        boolean bIsAmount = true;
        // Null or empty input is valid only when bEmptyValidate is set. It then counts as 0, so it
        // also needs bZeroValidate to end up valid.
        bIsAmount = bIsAmount && ((sAmount != null && !sAmount.isEmpty()) || bEmptyValidate);
        
        double dAmount = 0;
        if(sAmount != null && !sAmount.isEmpty()) {
        	try {
        		dAmount = Double.parseDouble(sAmount);
        	} catch (Exception ex) {
        		// When parsing fails, the amount stays 0 and the zero and sign checks below are
        		// skipped.
        		bIsAmount = false;
        		AndroidUtil.logException(ex);
        	}
		} else if(bEmptyValidate) {
            dAmount = 0;
        }
        
        if(bIsAmount) {
        	bIsAmount = bIsAmount && (dAmount != 0 || bZeroValidate);
        	// "-3" with bNegativeValidate false is invalid, but amount still reports -3.
        	bIsAmount = bIsAmount && (dAmount >= 0 || bNegativeValidate);
        }
        
        _result.isValid = bIsAmount;
        _result.amount = dAmount;
        
        return _result;
    }
    
    //金额验证结果
    public static class AmountValidationResult {
    	/**
    	 * The defaults stand for an invalid zero amount until isAmount sets both fields.
    	 */
    	public boolean isValid = false;
    	public double amount = 0;
    }
}
