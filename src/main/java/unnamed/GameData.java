/*
 * Holds the mutable game state shared through the HUD: progress counters, camera and scroll
 * offsets, and tables of costs, damage, ranges, health, map layouts and skills. Other code reads
 * and writes the public fields directly. reset restores progress, skills, unlocks and the four
 * tower tables to their starting values, and leaves the other tables and the camera fields as they
 * are.
 */
package unnamed;

public final class GameData
{
	public int rewardMultiplier = 1;
	public int mapWidth;
	public int mapHeight;

	public int cannonLevel = 1;
	public int archerLevel = 1;
	public int catapultLevel = 1;
	public int stageNumber = 0;

	public int cameraX;
	public int cameraY;
	public int bossState = 0;

	public int skillPoints = 0;

	public int enemyTotal;
	public int enemyKilled;
	public int lifeLost;
	public int gold;

	/**
	 * Four rows of three values; reset rebuilds this table with the same numbers.
	 */
	public int[][] towerDamage =
	{
		{10, 12, 15},
	    {20, 22, 24},
	    {26, 28, 30},
	    {32, 35, 40}
    };	


	public int[][] towerRange =
	{
		{10, 15, 15},
		{20, 20, 20},
		{15, 15, 15},
		{20, 20, 20}
	};


	public int[][] towerUpgradeCost =
	{
		{10, 15, 15},
		{20, 20, 20},
		{15, 15, 15},
		{20, 20, 20}
	};

	/**
	 * Five entries, equal to both columns of towerBuildCost row by row.
	 */
	public int[] baseCosts =
	{
		30, 40, 25, 80, 120
	};

	/**
	 * Four grids of three rows by five 0/1 cells; reset does not touch them.
	 */
	public int[][][] mapLayout =
	{
		{
			          {1,0,0,0,0},
			          {1,1,0,0,0},
			          {1,1,1,0,0}
		},
		{
			          {0,1,1,0,0},
			          {1,1,1,1,0},
			          {0,0,1,1,1}
		},
		{
			          {1,0,0,1,1},
			          {1,1,1,1,0},
			          {1,1,1,1,1}
		},
		{
			          {1,0,0,1,1},
			          {1,1,1,0,1},
			          {1,1,1,1,1}
		}
	};

    public int[][] towerBuildCost =
    {
    	{ 30,  30},
    	{ 40,  40},
    	{ 25,  25},
    	{ 80,  80},
    	{120, 120}
    };

    /**
     * Five rows, like towerBuildCost, unitAttack and unitRange; reset does not change them.
     */
    public int[][] damageByLevel =
    {
        {15, 30, 45},
        {20, 40, 60},
        {12, 25, 37},
        {40, 80, 120},
        {60, 120, 180}
    };

    public int[][] enemyHealth =
    {
        {120, 90, 300},
        {200, 150, 200},
        {400, 350, 400},
        {100, 200, 300}
    };

    public int[][] unitAttack =
    {
        {10, 20, 30},
        {8, 12, 18},
        {3, 6, 9},
        {0, 0, 0},
        {30, 40, 50}
    };

    public int[][] unitRange =
    {
        {31, 31, 31},
        {60, 60, 90},
        {31, 60, 90},
        {31, 31, 31},
        {120, 150, 180}
    };

    /**
     * One slot per skill, parallel to skillCosts and skillDescriptions, which have eight entries
     * each.
     */
    public int[] learnedSkills =
    {
    	0, 0, 0, 0, 0, 0, 0, 0
    };

    public int[] skillCosts = { 80, 150, 200, 200, 180, 180, 250, 180 };

    /** Descriptions of skills */
    public String[] skillDescriptions =
    {
        "Tăng khả năng phòng thủ của 10 Giáp sĩ",
        "Giảm chi phí xây dựng",
        "Giáp sĩ có 30% cơ hội đánh quân địch một đòn chí tử",
        "Cung thủ có 30% cơ hội đánh quân địch một đòn chí tử",
        "Pha\u0341p sư có 30% cơ hội làm quân địch đứng yên trong 3s",
        "Cẩu đá có 30% cơ hội làm chậm quân địch trong vòng 5s",
        "Nâng cao tốc tộ tấn công của doanh trại",
        "Nhận được nhiều vàng hơn khi giết quân địch"
    };

    /**
     * Only the first of the four entries starts at 1.
     */
    public int[] unlockedTowers = { 1, 0, 0, 0 };

	/**
	 * Both 4 by 3 tables start at zero; reset replaces them with freshly zeroed arrays.
	 */
	public int[][] towerStats = new int[4][3];
	public int[][] towerTimers = new int[4][3];

	public int tutorialStep = 0;
    
	// Flags
	public boolean dirty;

	public int scrollX;
	public int scrollY;

	/** Reset to default */
	public final void reset()
	{
		this.cannonLevel = this.archerLevel = this.catapultLevel = 1;
		this.stageNumber = 0;
		this.bossState = 0;
		this.skillPoints = 0;
		this.enemyTotal = 0;
		this.enemyKilled = 0;
		this.lifeLost = 0;
		this.gold = 0;
		this.tutorialStep = 0;
		
		// reset assigns new arrays instead of refilling the old ones, so code still holding a
		// reference to an earlier table keeps its old values.
		this.baseCosts = new int[]{30, 40, 25, 80, 120};
		this.towerDamage = new int[][]{{10, 12, 15}, {20, 22, 24}, {26, 28, 30}, {32, 35, 40}};
		this.towerRange = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
		this.towerUpgradeCost = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
		this.learnedSkills = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		this.unlockedTowers = new int[]{1, 0, 0, 0};
		this.towerStats = new int[4][3];
		this.towerTimers = new int[4][3];
		// rewardMultiplier, the map size, the camera and the scroll fields keep their current
		// values.
		this.dirty = false;
		
	}
}
