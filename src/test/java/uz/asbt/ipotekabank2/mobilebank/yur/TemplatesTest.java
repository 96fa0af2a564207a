package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Test
    public void templateOpensAFilledPaymentForm() {
        Jobs.registerAndLogin("demo", "demo123");
        TemplatesActivity templates = Jobs.open(TemplatesActivity.class, null);
        ListView list = templates.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() >= 1);
        assertEquals("Rent", Jobs.row(list, 0, R.id.tvCaption));
        shadowOf(list).performItemClick(0);
        PaymentActivity payment = Jobs.open(PaymentActivity.class, Jobs.started(templates));
        TextView purpose = payment.findViewById(R.id.etDescription);
        Jobs.waitFor(() -> purpose.getText().length() > 0);
        assertEquals("Rent for December", purpose.getText().toString());
    }
}
