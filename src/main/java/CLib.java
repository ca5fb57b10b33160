/**
 * Entry indices for getFile and getBuffer, one per entry of a library pack. Numbering starts again
 * at zero for each group, first with SPLASH_PNG, then LCD_PAK and then BG0_PNG, so the same value
 * names different entries in different groups.
 */
interface CLib 
{
	int
	SPLASH_PNG   = 0,
	CSTR_DAT=1,

	/* Fonturi */
	FONTMIC_SPR=2,
	FONTMIC_PNG =3,

	FONT_PAK   =4,
	FONT_SPR   =5,

	INTERFACE_TOP_PNG=6,
	SELECT_PNG=7,

	F1_MID=8,
	CRASH_MID=9,

	TRACKS_PAK = 10;
	int
	/* General */
	LCD_PAK=0,
	LCD_SPR=1;

	int
	HUD_UP_PNG=2,
	DOWN_HUD_PNG=3;

	int
	OBJECTS_OBJ=4,
	BACK_OBJ=5,

	SEMAPHORE_SPR=6,
	SEMAFORE_PNG=7,

	PARTICLES_SPR=8,

	GRASS_PNG=9,
	SAND_PNG=10;

	int
	SMOKE_PNG=11,
	CAR_SPR=12;

	int
	WILLIAMS2_PNG=13,
	ENEMIES_SPR=14,
	ENEMIES_PNG=15,
	SIGNS_PNG=16,
	TIRES_PNG=17,
	RECLAMA_PNG = 18,

	BG0_PNG=0,
	BG1_PNG=1,
	BG2_PNG=2,
	BG3_PNG=3,
	ROAD0_PNG=4,
	ROAD1_PNG=5,
	BAHRAIN_TRK=6,


	MALAYSIA_TRK=7,
	AUSTRALIA_TRK = 8,
	SANMARINO_TRK=9,
	EUROPE_TRK=10,
	SPAIN_TRK=11,
	BRITAIN_TRK=12,
	CANADA_TRK = 13,
	USA_TRK=14,
	FRANCE_TRK=15,
	GERMANY_TRK=16,
	HUNGARY_TRK=17,
	TURKEY_TRK=18,
	ITALY_TRK=19,
	CHINA_TRK=20,
	JAPAN_TRK=21,
	BRASIL_TRK=22,
	CUP_PNG = 23,
	SILVER_PNG = 24,
	BRONZE_PNG = 25;

}
