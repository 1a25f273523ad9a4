import com.cyvonor.connector.codegen.fileadapter.AbstractFileAdapterMDB;

/**
 * FileAdapterMDB bean that reports its partner name.
 */
public class STC_MDB__File1_CMap1_Collaboration_11 extends AbstractFileAdapterMDB {
    /**
     * Overrides the abstract base's hook, so the base class reads this name.
     */
    @Override
    public String getPartnerName()
    {
        // Fixed literal; every instance reports the same partner name.
        return "input";
    }

}
