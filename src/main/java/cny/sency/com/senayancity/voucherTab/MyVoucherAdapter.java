package cny.sency.com.senayancity.voucherTab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;
import cny.sency.com.senayancity.voucherProcess.voucherredeemlist;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists the vouchers the member owns. "Use" keeps the chosen voucher in SessionMgr and opens the
 * scanner, so that the voucher is used at the tenant whose QR code is scanned next.
 */
public class MyVoucherAdapter extends RecyclerView.Adapter<MyVoucherAdapter.MyViewHolder> {

    List<voucherredeemlist> voucherList;
    Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nmvoucher, expdate, qty, remarkqty, remarktotal;
        public Button howto, usebtn;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            nmvoucher = (TextView) view.findViewById(R.id.nmvoucher_id);
            image = (ImageView) view.findViewById(R.id.image_id);
            expdate = (TextView) view.findViewById(R.id.expdate_id);
            qty = (TextView) view.findViewById(R.id.qty_id);
            remarkqty = (TextView) view.findViewById(R.id.remarkqty_id);
            remarktotal = (TextView) view.findViewById(R.id.remarktotal_id);
            howto = (Button) view.findViewById(R.id.howtouse_id);
            usebtn = (Button) view.findViewById(R.id.usenow_id);
        }
    }

    public MyVoucherAdapter(Context mContext, List<voucherredeemlist> voucherList) {
        this.voucherList = voucherList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.my_voucher_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final voucherredeemlist voucher = voucherList.get(position);
        holder.nmvoucher.setText(voucher.getNmvoucher());
        holder.expdate.setText(voucher.getExpdate());
        holder.qty.setText("Qty : " + voucher.getQty());
        holder.remarkqty.setText(voucher.getRemarkqty());
        holder.remarktotal.setText(voucher.getRemarktotal());

        // "aktif" = "N" marks a voucher that cannot be used now.
        if ("N".equals(voucher.getVisible())) {
            holder.usebtn.setEnabled(false);
            holder.usebtn.setAlpha(.5f);
        } else {
            holder.usebtn.setEnabled(true);
            holder.usebtn.setAlpha(1.0f);
        }

        Glide.with(mContext).asBitmap()
                .load(voucher.getImage()).into(holder.image);

        holder.howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String htpd;
                if (TextUtils.isEmpty(voucher.getHtu())) {
                    htpd = "Cara menggunakan e-Voucher \r\n\r\n"
                            + "1. Buka halaman / Tab MY VOUCHER.\r\n\r\n"
                            + "2. Pilih Voucher yang ingin anda gunakan, lalu klik tombol USE.\r\n\r\n"
                            + "3. Scan QR Code yang ada di kasir tenant.\r\n\r\n"
                            + "4. Jika anda memiliki lebih dari 1 voucher, masukkan jumlah voucher yang akan digunakan.\r\n\r\n"
                            + "5. Masukkan 6 digit PIN Password anda untuk menyelesaikan transaksi.\r\n\r\n"
                            + "*Jika terdapat kendala pada aplikasi, mohon mendatangi Counter Customer Service kami terdekat.\r\n\r\n";
                } else {
                    // Each semicolon-separated part of the how-to text becomes its own paragraph.
                    htpd = voucher.getHtu().replace(";", "\r\n\r\n");
                }

                final Dialog dialogMobile = new Dialog(mContext);
                dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMobile.setContentView(R.layout.dialog_howto);
                TextView btnmOK = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                TextView tvheader = (TextView) dialogMobile.findViewById(R.id.header_id);
                btnmOK.setText("OK");
                tvheader.setText(htpd);
                btnmOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMobile.cancel();
                    }
                });
                dialogMobile.show();
                dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
            }
        });

        holder.usebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read by the scanner's tenant branch and by usevoucher.
                SessionMgr.barcodetext = voucher.getKlasifikasi();
                SessionMgr.namavoucher = voucher.getNmvoucher();
                SessionMgr.qtyvoucher = voucher.getQty();
                SessionMgr.nilaivoucher = voucher.getNilai();

                // Without the camera permission the Voucher screen asks for it (request 201) and
                // opens the scanner once it is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.CAMERA}, 201);
                } else {
                    Intent intent = new Intent(mContext.getApplicationContext(), ScannedBarcodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.getApplicationContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }
}
