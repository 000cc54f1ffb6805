/*
 * Builds a read-only page with the user id, the date and time taken from one timestamp, and the
 * runtime's total, free and used memory.
 */
package unnamed;

public final class SystemInfoForm extends BaseForm {

   
    public SystemInfoForm()
    {
        super("Allgemein");
        setBackScreen(MySendApp.instance.getInfoMenu());
        long l = System.currentTimeMillis(); 
        String s = Dialogs.formatDate(l);
        addRow(this, "Benutzer ID:", Settings.username);
        addRow(this, "Datum:", s);
        addRow(this, "Uhrzeit:", Dialogs.formatTime(l));
        long memoryTotal = Runtime.getRuntime().totalMemory();
        long memoryFree = Runtime.getRuntime().freeMemory();
        long memoryUsed = memoryTotal - memoryFree;
        addRow(this, "Arbeitsspeicher", null);
        // >> 10 divides by 1024 and drops the remainder, so 1,572,864 bytes shows as 1536kb.
        addRow(this, " Gesamt:", (memoryTotal >> 10) + "kb");
        addRow(this, " Frei:", (memoryFree >> 10) + "kb");
        addRow(this, " Belegt:", (memoryUsed >> 10) + "kb");
    }
}
