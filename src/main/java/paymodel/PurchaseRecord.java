package paymodel;

import com.lordavia.opensdk.core.pay.ILordaviaPay;

/**
 * One owned purchase from the store: its data and signature, for the server to verify.
 */
public class PurchaseRecord {
    private final ILordaviaPay.OperationType operationType;
    private String purchaseData;
    private String signature;

    public PurchaseRecord(ILordaviaPay.OperationType operationType) {
        this.operationType = operationType;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
