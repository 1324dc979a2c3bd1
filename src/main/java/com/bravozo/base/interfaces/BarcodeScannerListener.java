package com.bravozo.base.interfaces;

/**
 * Receives the text of each barcode the scanner reads.
 */
public interface BarcodeScannerListener {
    void onBarcodeScanned(String text);
}
