/*
 * Runs UpgradeShop.purchaseItem for the given shop on a thread of its own.
 */
package unnamed;

public final class PurchaseThread extends Thread
{
    private UpgradeShop shop;

    public PurchaseThread(UpgradeShop shop)
    {
        this.shop = shop;
    }

    public final void run()
    {
        UpgradeShop.purchaseItem(shop);
    }
}
