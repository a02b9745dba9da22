// Stand-in for Juspay's HyperSDK (a payment service, not here): the handle that comes with an event.
package in.juspay.hypersdk.data;

public interface JuspayResponseHandler {
}
