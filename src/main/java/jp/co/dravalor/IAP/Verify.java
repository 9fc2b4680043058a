/*
 * Holds one optional purchase-verification hook in a lazily created singleton. setup must run
 * first, since setVerifyPurchase does nothing without an instance; runVerifyPurchase returns false
 * when either the instance or the hook is missing.
 */
package jp.co.dravalor.IAP;

import jp.co.dravalor.IAP.util.Purchase;

public class Verify {
    public interface IVerifyPurchase
    {
        boolean run(Purchase purchase);
    }
    private  static  Verify  instance = null;
    private IVerifyPurchase mVerifyPurchase = null;


    static public void setup(){
        if(instance == null){
            instance = new Verify();
        }
    }

    static public void setVerifyPurchase(IVerifyPurchase verifyPurchase){
        if(instance != null){
            instance.mVerifyPurchase = verifyPurchase;
        }
    }

    static public boolean runVerifyPurchase(Purchase purchase) {
        return instance != null && instance.mVerifyPurchase != null
                ? instance.mVerifyPurchase.run(purchase)
                : false;
    }
}
