// Stand-in for Juspay's HyperSDK (a payment service, not here): where a merchant view may go.
package in.juspay.hypersdk.core;

public enum MerchantViewType {
    HEADER, FOOTER
}
