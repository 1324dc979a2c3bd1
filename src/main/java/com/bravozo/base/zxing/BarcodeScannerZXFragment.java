/*
 * Hosts a ZXing scanner view limited to QR and PDF417 codes and hands the text of each decoded
 * code to a BarcodeScannerListener. The listener comes from the host in onAttach or is replaced
 * through setListener, and onDetach clears it. onCreateView looks up the scanner view. onResume
 * then registers this fragment as its result handler and starts the camera, and onPause stops it,
 * so both lifecycle methods rely on onCreateView having run first.
 */
package com.bravozo.base.zxing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.bravozo.base.BaseFragment;
import com.bravozo.base.R;
import com.bravozo.base.interfaces.BarcodeScannerListener;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * A fragment that encapsulates the logic to handle
 * QR code and PDF417 scanning. It uses the ZXing scanner view under the hood
 */
public class BarcodeScannerZXFragment extends BaseFragment implements ZXingScannerView.ResultHandler{
  private static final String TAG = "Barcode-reader";

  /* constants */
  private static final int RC_HANDLE_CAMERA_PERM = 2;
  private BarcodeScannerListener mListener;
  private ZXingScannerView scannerView;

  public BarcodeScannerZXFragment() {
    // Required empty public constructor
  }

  /**
   * Called by the scanner view once onResume has registered this fragment; only the decoded text
   * is passed on, and a result that arrives with no listener is dropped.
   */
  @Override
  public void handleResult(Result result) {
    // Process result here
    if(mListener != null){
      mListener.onBarcodeScanned(result.getText());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the listener interface fails fast with an exception instead
    // of attaching.
    if (context instanceof BarcodeScannerListener) {
      mListener = (BarcodeScannerListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement BarcodeScannerListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_barcode_scanner_zx, container, false);
    scannerView = v.findViewById(R.id.fragment_barcode_scanner_zxing_scanner_view);
    return v;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    scannerView.stopCamera();
  }

  @Override
  public void onResume() {
    super.onResume();
    scannerView.setResultHandler(this);
    // Start camera on resume
    scannerView.startCamera();
    scannerView.setAutoFocus(false);
    // An anonymous ArrayList subclass is filled by its instance initializer, so the scanner
    // decodes just these two formats.
    scannerView.setFormats(new ArrayList<BarcodeFormat>(){{
      add(BarcodeFormat.QR_CODE);
      add(BarcodeFormat.PDF_417);
    }});
  }

  public void setListener(BarcodeScannerListener listener) {
    mListener = listener;
  }
}
