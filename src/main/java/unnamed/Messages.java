/*
 * Supplies the game's fixed display strings as interface constants: a five-entry menu list, a
 * five-line warning block, and three arrays built by static methods of the nested Promotion, About
 * and Helping classes. Interface fields are implicitly public static final, so they are filled
 * once when the interface is initialized, in the order they are declared, and each builder runs at
 * that point and returns a newly allocated array. Any class can read them as Messages.menuItems
 * and so on, and a class that implements the interface can use the names unqualified. The nested
 * classes have no fields; their methods only allocate and return arrays.
 */
package unnamed;

/**Message setting*/
public interface Messages {

    /**Menu List*/
    String[] menuItems = {"\u8FDB\u5165\u6E38\u620F","\u8BBE\u7F6E","\u5E2E\u52A9","\u5173\u4E8E","\u9000\u51FA"};

    /**Promotion Texts*/
    String[] promoTexts = Promotion.promoTexts();

    /**About*/
    String[] credits = About.credits();

    /**Helping Text*/
    String[][] levelHints = Helping.levelHints();

    /**Warning Text*/
    String[] warningText = {"<\u6E29\u99A8\u63d0\u793a>","\u624b\u673a\u6765\u77ED\u4FE1\u4E4B\u540E\uFF0C","\u67D0\u4E9B\u673A\u578B\u9700\u8981\u5728\u8BBE","\u7F6E\u754C\u9762\u91CD\u65B0\u5F00\u542F\u6E38","\u620F\u58F0\u97F3\u3002"};



    /**
     * Because it is declared inside an interface, this class is implicitly public and static, so
     * it needs no outer instance; it holds no state, only the builder method below.
     */
    class Promotion {
        /**
         * Package-private and static, so it can be called only from package unnamed, here by the
         * promoTexts field initializer. Each call allocates all of its local arrays again and
         * hands back only the four-slot texts array.
         */
        static String[] promoTexts() {
            // 以下三组文字未被使用
            String[] shopTexts = {"",
                    "\u9690\u85cf\u7684\u79d8\u5bc6\u662f\u4ec0\u4e48\u5462\uff1f\u662f\u5426\u80fd\u5e2e\u52a9\u901a\u8fc7\u4ee5\u540e\u7684\u5173\u5361\u5462\uff1f\u73b0\u5728\u5f00\u901a\u5168\u90e8\u5173\u5361\uff0c\u5373\u53ef\u63a2\u542c\u5230\u91cd\u8981\u60c5\u62a5\uff0c\u5e76\u4e14\u5f00\u542f\u65e0\u9650\u6a21\u5f0f\uff0c\u9644\u8d601000\u91d1\u5e01\u3002\u53ea\u9700\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
                    "\u5982\u4f55\u5728\u51f6\u9669\u9891\u51fa\u7684\u4e16\u754c\u91cc\u4fdd\u62a4\u81ea\u5df1\uff0c\u5f00\u542f\u62a4\u76fe\u4fdd\u62a4\u81ea\u5df1\uff0c\u62e5\u6709\u4e09\u6b21\u62a4\u8eab\u673a\u4f1a\uff0c\u8ba9\u4f60\u5728\u8d77\u8dd1\u7ebf\u4e0a\u5c31\u9065\u9065\u9886\u5148\u5176\u4ed6\u4eba\uff0c\u8d2d\u4e70\u8d60\u9001500\u91d1\u5e01\uff0c\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
                    "\u60f3\u9065\u9065\u9886\u5148\u522b\u4eba\u7684\u5206\u6570\u5417\uff1f\u66f4\u591a\u79ef\u5206\u5c31\u4ee3\u8868\u66f4\u591a\u7684\u5229\u6da6\uff0c\u5f00\u542f\u53cc\u500d\u79ef\u5206\uff0c\u4f7f\u4f60\u5207\u6c34\u679c\u7684\u5206\u6570\u6210\u500d\u589e\u52a0\uff0c\u800c\u4e14\u8fd8\u8d60\u9001500\u91d1\u5e01\u3002\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
                    "\u94b1\u4e0d\u662f\u4e07\u80fd\u7684\uff0c\u6ca1\u94b1\u662f\u4e07\u4e07\u4e0d\u80fd\u7684\u3002\u73b0\u5728\u8d2d\u4e70\u4e0d\u4f46\u7acb\u5373\u83b7\u5f971000\u91d1\u5e01\uff0c\u8fd8\u989d\u5916\u8d60\u90011000\u91d1\u5e01\uff0c\u8fd8\u7b49\u4ec0\u4e48\uff0c\u673a\u4f1a\u96be\u5f97\uff0c\u8d76\u5feb\u51fa\u624b\u3002\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
                    "\u5fcd\u8005\u4e0d\u5c0f\u5fc3\u6454\u843d\u524d\u529f\u5c3d\u5f03\uff0c\u4f7f\u7528\u5fcd\u672f\u5929\u9041\uff0c\u91cd\u65b0\u98de\u5165\u84dd\u5929\uff0c\u5982\u65cb\u98ce\u4e00\u822c\u5438\u5f15\u5468\u56f4\u7684\u6c34\u679c\uff0c\u8d85\u7ea7\u5fcd\u672f\u6bcf\u634610\u4e2a\uff0c\u989d\u5916\u8d60\u9001500\u91d1\u5e01\u3002\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002"};
            // Seven entries, the same count as upgradeTexts below, and each one embeds the ASCII
            // token value1 as literal characters inside the escaped text; this method leaves the
            // token in place.
            String[] itemTexts = {"\u706b\u7403\u51b2\u523a\u5411\u4e0a\u98de\u884cvalue1\u79d2\u3002",
                    "\u98de\u978b\u8df3\u8dc3\u9ad8\u5ea6\u589e\u52a0\u6301\u7eedvalue1\u79d2\u3002",
                    "\u7f13\u6162\u4e0b\u964d\u5b89\u5168\u7b2c\u4e00\u6301\u7eedvalue1\u79d2\u3002",
                    "\u6c34\u679c\u78c1\u94c1\u5438\u5f15\u6c34\u679c\u6301\u7eedvalue1\u79d2\u3002",
                    "\u98ce\u7b5d\u501f\u529b\u6276\u6447\u76f4\u4e0a\u6301\u7eedvalue1\u79d2\u3002",
                    "\u65cb\u98ce\u5341\u5b57\u5207\u6c34\u679c\u6301\u7eedvalue1\u79d2\u3002",
                    "\u590d\u6d3b\u51b2\u5929\u6301\u7eedvalue1\u79d2\u3002"};
            // Seven entries, each carrying the two literal ASCII tokens value3 and value2 exactly
            // once, with value3 appearing before value2 in every string.
            String[] upgradeTexts = {"\u98de\u884c\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u9ad8\u8df3\u6301\u7eed\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u901f\u5ea6\u53d8\u6162\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u5438\u6536\u6c34\u679c\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u98de\u884c\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u65cb\u8f6c\u5207\u6c34\u679c\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f",
                    "\u5fcd\u672f\u7206\u53d1\u589e\u52a0\u4e3avalue3\u79d2\uff0c\u82b1\u8d39\u91d1\u5e01value2\u662f\u5426\u5347\u7ea7\uff1f"};
            // Sized to exactly four slots, and every slot is set below, so the returned array has
            // no null entries; adding a title means raising this size first, or the new index
            // throws ArrayIndexOutOfBoundsException.
            String[] texts = new String[4];
            texts[0] = "\u5F00\u5FC3MM\u805A\u4F1A\u53F0\u7403"; //开心MM聚会台球
            texts[1] = "\u4E09\u56FD\u5947\u4FA0\u4E4B\u8D75\u4E91\u4F20"; //三国奇侠之赵云传
            texts[2] = "\u53CD\u6050\u7CBE\u82F1-\u88C5\u7532\u6838\u5FC3"; //反恐精英-装甲核心
            texts[3] = "\u77F3\u5668\u65F6\u4EE3-\u9A6F\u9F99\u9AD8\u624B"; //石器时代-驯龙高手
            // Each call returns a new array; the promoTexts constant keeps the one made during
            // interface initialization.
            return texts;
        }
    }

    /**
     * Follows the same pattern as Promotion: an implicitly static nested class whose single method
     * builds and returns a string array.
     */
    class About {
        /**
         * Called by the credits field initializer. It returns a ten-line block in which slots 0, 3
         * and 8 hold bracketed headings, each followed by its value lines, and slots 2 and 7 are
         * set to empty strings between the groups.
         */
        static String[] credits() {
            // 未被使用的推广文字
            String[] adTexts = {"\u70ed\u5e26\u6bd4\u57fa\u5c3c\u7f8e\u5973\u5e26\u9886\u4f60\u4f53\u9a8c\u6fc0\u60c5\u56db\u5c04\u7684\u78b0\u649e- DC\u8d85\u534e\u4e3d3D\u53f0\u7403\u3002\uff08\u514d\u8d39\u4e0b\u8f7d\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
                    "\u60ca\u4e16\u6781\u54c1\u4e09\u56fd\u65b0\u7cfb\u5217\u9707\u64bc\u51fa\u51fb\u3002\u534e\u4e3d\u6218\u6597\uff0c\u65e0\u53cc\u624b\u611f\uff0c\u7ec4\u5408\u6280\u80fd\u6a2a\u626b\u4e07\u9a6c\u5343\u519b\uff0c\u4e0d\u4ec5\u7206\u7b11\u800c\u53c8\u5947\u5e7b\u7684\u7ed9\u529b\u5267\u60c5\u5b8c\u7f8e\u7ed3\u5408\u3002\u6280\u80fd\u4fee\u70bc\uff0c\u795e\u5175\u65e0\u53cc\uff0c\u6311\u6218\u8d85\u723d\u7684\u6e38\u620f\u65f6\u95f4\uff0c\u6700\u7cbe\u5f69\u7684\u6e38\u620f\u7b49\u5f85\u7740\u6700\u6b23\u8d4f\u7684\u4f60\u3002\uff08\u514d\u8d39\u4e0b\u8f7d\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
                    "\u5e74\u5ea6\u53cd\u6050\u6218\u4e89\u706b\u7206\u5927\u620f\uff0c\u9876\u7ea7\u6295\u8d44\u5e26\u6765\u9707\u64bc\u4eab\u53d7\uff0c\u5728\u4e30\u5bcc\u66f2\u6298\u7684\u5267\u60c5\u4e2d\uff0c\u63e1\u8d77\u624b\u4e2d\u7684\u64cd\u4f5c\u6746\uff0c\u5f00\u706b\u51fb\u7834\u654c\u519b\u5427\u3002\uff08\u514d\u8d39\u4e0b\u8f7d\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
                    "\u540c\u6837\u7ed9\u529b\u5b98\u65b9\u6b63\u7248\uff0c\u54c1\u8d28\u4fdd\u8bc1\uff01\u72ec\u6709\u7684\u5ba0\u7269\u7ed3\u5a5a\u7cfb\u7edf\u5e26\u7ed9\u4f60\u4e0d\u4e00\u6837\u7684\u6e38\u620f\u4f53\u9a8c\u3002\u73b0\u5728\u5c31\u514d\u8d39\u4e0b\u8f7d\uff0c\u4e3a\u5ba0\u7269GG\u548cMM\uff0c\u4e3b\u6301\u4e00\u573a\u76db\u5927\u7684\u5a5a\u793c\u8fdb\u884c\u66f2\u5427\u3002\uff08\u514d\u8d39\u4e0b\u8f7d\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09"};
            // Fixed at ten slots, with all ten assigned below, so no entry is null; inserting a
            // line means raising this size and shifting every later index by hand.
            String[] texts = new String[10];
            // Heading slot; the angle brackets are stored as part of the string itself.
            texts[0] = "<\u6E38\u620F\u540D\u79F0>"; //<游戏名称>
            texts[1] = "\u9003\u79BB\u5BC6\u5BA4100\u95E8";//逃离密室100门
            texts[2] = "" ;
            texts[3] = "<\u53D1\u884c\u5546>"; //<发行商>
            // Slots 4 to 6 form the group under the heading in slot 3, one line per slot.
            texts[4] = "\u793A\u4F8B\u57CE\u5E02";
            texts[5] = "\u6F14\u793A\u6E38\u620F";
            texts[6] = "\u5DE5\u4F5C\u5BA4";
            texts[7] = "";
            // Last heading; its only value line sits in slot 9, the final slot of the array.
            texts[8] = "<\u5BA2\u670D\u7535\u8BDD>"; //<客服电话>
            texts[9] = "000-12345678";
            return texts;
        }
    }

    /**
     * Another stateless nested holder; its method produces the jagged hint table behind
     * levelHints.
     */
    class Helping {
        /**
         * Builds a 25-row jagged array. Each row is one hint block whose slot 0 is a bracketed
         * heading and whose later slots continue the text in short fragments, one per slot. Row
         * lengths run from 3 (row 7) to 9 (row 23).
         */
        static String[][] levelHints() {
            // Only the outer dimension is fixed here; each row is allocated separately with its
            // own length, because the blocks differ in line count. Every one of the 25 rows is
            // assigned below, so no row is null.
            String[][] hints = new String[25][];
            // A row's declared length must equal the number of fragments assigned to it, here
            // four, for slots 0 to 3. One more assignment without enlarging the row throws
            // ArrayIndexOutOfBoundsException, and one fewer leaves a null slot at the end of the
            // row.
            hints[0] = new String[4];
            hints[0][0] = "<\u7B2C\u4E00\u5173>";
            hints[0][1] = "\u5C06\u624B\u6307\u79FB\u52A8\u5230\u7EFF\u8272";
            hints[0][2] = "\u7BAD\u5934\uFF0C\u70B9\u51FB\u7EFF\u8272\u7BAD";
            hints[0][3] = "\u5934\uFF0C\u5F00\u542F\u7535\u68AF\u95E8\u3002";
            hints[1] = new String[5];
            hints[1][0] = "<\u7B2C\u4E8C\u5173>";
            hints[1][1] = "\u5C06\u624B\u6307\u79FB\u52A8\u5230\u767D\u8272";
            hints[1][2] = "\u7BB1\u5B50\uFF0C\u70B9\u51FB\u632A\u5F00\u7BB1";
            hints[1][3] = "\u5B50\u3002\u7136\u540E\u70B9\u51FB\u7EFF\u8272";
            hints[1][4] = "\u7BAD\u5934\u5F00\u542F\u7535\u68AF\u95E8\u3002";
            // Six-slot row; rows 2, 11, 19 and 22 are the only rows of this length.
            hints[2] = new String[6];
            hints[2][0] = "<\u7B2C\u4E09\u5173>";
            hints[2][1] = "\u5C06\u624B\u6307\u79FB\u52A8\u5230\u65A7\u5B50";
            hints[2][2] = "\u4F4D\u7F6E\uFF0C\u70B9\u51FB\u83B7\u5F97\u65A7";
            hints[2][3] = "\u5B50\u9053\u5177\uFF0C\u7136\u540E\u63091";
            hints[2][4] = "\u952E\u4F7F\u7528\u65A7\u5B50\u5C06\u5899\u58C1";
            hints[2][5] = "\u7838\u5F00\u3002";
            hints[3] = new String[5];
            hints[3][0] = "<\u7B2C\u56DB\u5173>";
            hints[3][1] = "\u5C06\u95E8\u4E0A\u56DB\u4E2A\u6309\u94AE\u7684";
            hints[3][2] = "\u989C\u8272\u8C03\u6210\u4E0E\u9644\u8FD1\u7684";
            hints[3][3] = "\u5C0F\u6309\u94AE\u5BF9\u5E94\u7684\u989C\u8272";
            hints[3][4] = "\u3002";
            hints[4] = new String[4];
            hints[4][0] = "<\u7B2C\u4E94\u5173>";
            hints[4][1] = "\u5C06\u624B\u6307\u79FB\u52A8\u5230\u7EFF\u8272";
            hints[4][2] = "\u6309\u94AE\uFF0C\u6309\u4F4F5\u952E\u7B49";
            hints[4][3] = "\u7B49\u5F855\u79D2";
            // Seven-slot row; rows 5, 6, 13 and 24 share this length, second only to row 23.
            hints[5] = new String[7];
            hints[5][0] = "<\u7B2C\u516D\u5173>";
            hints[5][1] = "\u5148\u62FE\u53D6\u87BA\u4E1D\u5200\uFF0C\u7136";
            hints[5][2] = "\u540E\u62FF\u8D70\u9EC4\u8272\u7684\u724C\u5B50";
            hints[5][3] = "\u5728\u70B9\u51FB\u87BA\u4E1D\u5C06\u87BA\u4E1D";
            hints[5][4] = "\u653E\u5728\u95E8\u4E0A\u7F3A\u5C11\u87BA\u4E1D";
            hints[5][5] = "\u7684\u5B54\u91CC\uFF0C\u5728\u7528\u87BA\u4E1D";
            hints[5][6] = "\u5200\u62E7\u7D27\u3002";
            hints[6] = new String[7];
            hints[6][0] = "<\u7B2C\u4E03\u5173>";
            hints[6][1] = "\u95E8\u4E0A\u9762\u7684\u5706\u70B9\u4EE3\u8868";
            hints[6][2] = "\u56DB\u7EC4\u70B9\u51FB\u6B21\u6570\uFF0C\u7528";
            hints[6][3] = "\u624B\u6307\u70B9\u51FB\u95E8\uFF0C\u7B49\u5F85";
            hints[6][4] = "\u95E8\u7684\u989C\u8272\u6062\u590D\u540E\u70B9";
            hints[6][5] = "\u51FB\u70B9\u51FB\u4E0B\u4E00\u7EC4\u7684\u6B21";
            hints[6][6] = "\u6570\u3002";
            // The shortest row, with three slots: the heading plus two fragments.
            hints[7] = new String[3];
            hints[7][0] = "<\u7B2C\u516B\u5173>";
            hints[7][1] = "\u95E8\u4E0A\u63D0\u793A\u4EE3\u88681643";
            hints[7][2] = "\u4F9D\u6B21\u70B9\u51FB1643\u5373\u53EF";
            hints[8] = new String[5];
            hints[8][0] = "<\u7B2C\u4E5D\u5173>";
            hints[8][1] = "\u70B9\u51FB\u767D\u8272\u65B9\u5757\u4F1A\u53D8";
            hints[8][2] = "\u6210\u9ED1\u8272\u65B9\u5757\uFF0C\u7528\u9ED1";
            hints[8][3] = "\u8272\u65B9\u5757\u62FC\u51FA\u4E0E\u4E0A\u9762";
            hints[8][4] = "\u7684\u5251\u76F8\u540C\u7684\u5F62\u72B6";
            hints[9] = new String[4];
            hints[9][0] = "<\u7B2C\u5341\u5173>";
            hints[9][1] = "\u4ECE\u4E0B\u5230\u4E0A\u6392\u5217\u987A\u5E8F";
            hints[9][2] = "\u4F9D\u6B21\u70B9\u51FB\u9C7C\uFF0C\u72D7\uFF0C";
            hints[9][3] = "\u82F9\u679C\uFF0C\u98DE\u673A\uFF0C\u6708\u4EAE";
            hints[10] = new String[4];
            hints[10][0] = "<\u7B2C\u5341\u4E00\u5173>";
            hints[10][1] = "\u70B9\u51FB\u6728\u677F\u6839\u636E\u4ECE\u53F3";
            hints[10][2] = "\u5230\u5DE6\u6309\u4E0B\u9732\u51FA\u7684\u56FE";
            hints[10][3] = "\u6807\u3002";
            hints[11] = new String[6];
            hints[11][0] = "<\u7B2C\u5341\u4E8C\u5173>";
            hints[11][1] = "\u63091\u952E\u4F7F\u7528\u65A7\u5B50\uFF0C";
            hints[11][2] = "\u7528\u65A7\u5B50\u5C06\u5DE6\u9762\u7684\u72EE";
            hints[11][3] = "\u5B50\u7838\u788E\uFF0C\u7136\u540E\u7531\u4E0A";
            hints[11][4] = "\u5230\u4E0B\u7684\u987A\u5E8F\u6309\u95E8\u4E0B";
            hints[11][5] = "\u9762\u7684\u7BAD\u5934";
            hints[12] = new String[4];
            hints[12][0] = "<\u7B2C\u5341\u4E09\u5173>";
            hints[12][1] = "\u7531\u4E0A\u5230\u4E0B\u7684\u987A\u5E8F\uFF0C";
            hints[12][2] = "\u6839\u636E\u6728\u6761\u6570\u6765\u70B9\u51FB";
            hints[12][3] = "\u4E0B\u9762\u7684\u6309\u94AE";
            hints[13] = new String[7];
            hints[13][0] = "<\u7B2C\u5341\u56DB\u5173>";
            hints[13][1] = "\u70B9\u51FB\u95E8\u4E0B\u7684\u5706\u5F62\u6309";
            hints[13][2] = "\u94AE\uFF0C\u95E8\u4E0A\u4F1A\u663E\u793A\u6570";
            hints[13][3] = "\u5B577\uFF0C\u7136\u540E\u6309\u4F4F\u95E8";
            hints[13][4] = "\u53F3\u9762\u7684\u7EFF\u8272\u6309\u94AE\uFF0C";
            hints[13][5] = "\u7B49\u5F85\u63D0\u793A\u706F\u5230\u8FBE7";
            hints[13][6] = "\u70B9\u65B9\u5411\u653E\u5F00";
            hints[14] = new String[4];
            hints[14][0] = "<\u7B2C\u5341\u4E94\u5173>";
            hints[14][1] = "\u5C06\u624B\u6307\u79FB\u52A8\u5230\u95E8\u4E0A";
            hints[14][2] = "\u8FDE\u7EED\u63095\u952E\uFF0C\u7B49\u5F85\u7EFF";
            hints[14][3] = "\u8272\u6761\u6EE1\u540E\u5F00\u95E8\u3002";
            hints[15] = new String[4];
            hints[15][0] = "<\u7B2C\u5341\u516D\u5173>";
            hints[15][1] = "\u5C06\u4E09\u4E2A\u7A7A\u767D\u4F4D\u7F6E\u7684";
            hints[15][2] = "\u5730\u65B9\u6539\u6210\u4E0E\u5176\u76F8\u5BF9";
            hints[15][3] = "\u7684\u7B26\u53F7\u76F8\u53CD\u7684\u5F62\u72B6";
            hints[16] = new String[4];
            hints[16][0] = "<\u7B2C\u5341\u4E03\u5173>";
            hints[16][1] = "\u4ECE\u5DE6\u5F80\u53F3\uFF0C\u5C06\u989C\u8272";
            hints[16][2] = "\u6539\u4E3A\u4E00\u7070\u4E8C\u767D\u3001\u4E09";
            hints[16][3] = "\u9ED1\u3001\u56DB\u767D\u3002";
            hints[17] = new String[5];
            hints[17][0] = "<\u7B2C\u5341\u516B\u5173>";
            hints[17][1] = "\u5206\u522B\u70B9\u51FB\u4E09\u4E2A\u989C\u8272";
            hints[17][2] = "\u7684\u6309\u94AE\uFF0C\u5C06\u5176\u4F9D\u6B21";
            hints[17][3] = "\u82b1\u6735\u989c\u8272\u7684\u6570\u91cf\u3002";
            // A fragment may be plain ASCII instead of escaped text; it is stored and returned
            // exactly as written.
            hints[17][4] = "5-5-4";
            hints[18] = new String[4];
            hints[18][0] = "<\u7B2C\u5341\u4E5D\u5173>";
            hints[18][1] = "\u4F9D\u6B21\u70B9\u51FB\u5E26\u952F\u9F7F\u7684";
            hints[18][2] = "\u6309\u94AE\uFF0C\u5C06\u5176\u5168\u90E8\u70B9";
            hints[18][3] = "\u4EAE\u3002";
            hints[19] = new String[6];
            hints[19][0] = "<\u7B2C\u4E8C\u5341\u5173>";
            hints[19][1] = "\u53F3\u9762\u7434\u952E\u4EE3\u8868329.6";
            hints[19][2] = "\u4E2D\u95F4\u7434\u952E\u4EE3\u8868293.7";
            hints[19][3] = "\u5DE6\u8FB9\u7434\u952E\u4EE3\u8868261.6";
            hints[19][4] = "\u6BCF\u884C\u6309\u7167\u4ECE\u5DE6\u5230\u53F3";
            hints[19][5] = "\u7684\u987A\u5E8F\u4F9D\u6B21\u70B9\u51FB\u3002";
            hints[20] = new String[4];
            hints[20][0] = "<\u7B2C\u4E8C\u5341\u4E00\u5173>";
            hints[20][1] = "\u7528\u624B\u6307\u70B9\u51FB\u63D2\u5934\uFF0C";
            hints[20][2] = "\u7136\u540E\u5C06\u95E8\u7684\u53F7\u7801\u6539";
            hints[20][3] = "\u621021\u3002";
            hints[21] = new String[4];
            hints[21][0] = "<\u7B2C\u4E8C\u5341\u4E8C\u5173>";
            hints[21][1] = "\u5C06\u6570\u5B57\u6539\u6210\u5468\u56F4\u4E00";
            hints[21][2] = "\u5708\u5185\u7684\u65D7\u5B50\u6570\u3002\u5206";
            hints[21][3] = "\u522B\u662F4-3-5-5-2-4";
            hints[22] = new String[6];
            hints[22][0] = "<\u7B2C\u4E8C\u5341\u4E09\u5173>";
            hints[22][1] = "\u6839\u636E\u95E8\u4E0A\u56FE\u6848\uFF0C\u6309";
            hints[22][2] = "\u5BF9\u5E94\u989C\u8272\u6309\u94AE\u3002";
            hints[22][3] = "\u4E91\u8DDF\u96EA\u82B1\u4EE3\u8868\u767D\u8272";
            hints[22][4] = "\u6A31\u6843\u8DDF\u706B\u7130\u4EE3\u8868\u7EA2\u8272";
            hints[22][5] = "\u9E2D\u68A8\u548C\u9999\u8549\u4EE3\u8868\u9EC4\u8272";
            // The longest row, with nine slots: the heading plus eight fragments, each of which
            // begins with an ASCII digit.
            hints[23] = new String[9];
            hints[23][0] = "<\u7B2C\u4E8C\u5341\u56DB\u5173>";
            hints[23][1] = "1\u95E8\u5411\u53F3\u8D70\u52302";
            hints[23][2] = "2\u95E8\u5411\u53F3\u8D70\u52307";
            hints[23][3] = "7\u95E8\u5411\u5DE6\u8D70\u52303";
            hints[23][4] = "3\u95E8\u5411\u5DE6\u8D70\u52309";
            hints[23][5] = "9\u95E8\u5411\u53F3\u8D70\u52304";
            hints[23][6] = "4\u95E8\u5411\u5DE6\u8D70\u52308";
            hints[23][7] = "8\u95E8\u5411\u53F3\u8D70\u52306";
            hints[23][8] = "6\u95E8\u5411\u53F3\u80DC\u5229";
            // Last row, at index 24, the highest index the 25-row outer array allows; a 26th block
            // would need the outer size raised first.
            hints[24] = new String[7];
            hints[24][0] = "<\u7B2C\u4E8C\u5341\u4E94\u5173>";
            hints[24][1] = "\u7B2C\u4E00\u4E2A\u6309\u94AE\u70B94\u4E0B";
            hints[24][2] = "\u7B2C\u4E8C\u4E2A\u6309\u94AE\u70B93\u4E0B";
            hints[24][3] = "\u7B2C\u4E09\u4E2A\u6309\u94AE\u70B92\u4E0B";
            hints[24][4] = "6\u4E2A\u706F\u5168\u4EAE\u4E4B\u540E";
            hints[24][5] = "\u70B9\u51FB\u95E8\u53F3\u4E0A\u89D2\u84DD\u8272";
            hints[24][6] = "\u7684\u5706\u70B9\u3002";
            // Each call returns a fresh table; the levelHints constant holds the one built during
            // interface initialization, and its rows are the same arrays filled above.
            return hints;
        }
    }
}
